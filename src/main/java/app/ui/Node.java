/*
 * Tree node with public parent and children links plus a key, bitmap, loading flag and callback.
 */
package app.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Node {

    public ArrayList children;

    public Node parent;

    public Runnable callback;

    public boolean loading;

    public String key;

    public Bitmap bitmap;

    public Node() {
        children = new ArrayList();
    }

}
