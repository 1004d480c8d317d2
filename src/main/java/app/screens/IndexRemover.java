/*
 * Package-private callback with a single method that receives an int index.
 */
package app.screens;

interface IndexRemover {
    void remove(int i);
}
