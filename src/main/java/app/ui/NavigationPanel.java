/*
 * A menu panel built from a tree of Node entries and shown as Android buttons in the activity's
 * menu panel view. Entries are added at the root level, or under a root entry through addEntryAt.
 * show() finds the panel view and renders the root level. Each level clears the shared item list,
 * then adds the node's title, one button per child and a back button. An entry with a callback
 * hides the panel and runs the callback, while an entry with children opens its level. goBack
 * climbs to the parent level. currentMenu tracks the level on screen, and update and releaseGl
 * load and free four menu textures.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.online.strategium.MainActivity;
import com.online.strategium.UI.BaseScreen;

import app.api.GameRenderer;
import app.api.GameScreen;
import app.api.LayoutIds;
import app.api.PointMapper;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.CallbackShapeFactory;

public class NavigationPanel extends BaseScreen {
    private int selectedColor;
    private int normalColor;
    private int highlightColor;
    private int dividerColor;
    private Bitmap background;
    private Bitmap frameBitmap;
    private boolean dirty;
    private Node rootMenu = new Node();
    private CallbackShapeFactory progressBar;
    private boolean enabled = true;
    private View menuView;
    /**
     * Computed once from the display height at construction, after the superclass constructor has
     * run. For a height of 1080: (1080 - 166) / 2 + 128 = 585.
     */
    private int centerY = (((getActivity().getWindowManager().getDefaultDisplay().getHeight()) - 166) / 2) + 128;
    private final float margin;
    private Node currentMenu;
    private Runnable closeAction;

    public NavigationPanel(Activity host, GameScreen renderable, GameRenderer view, PointMapper coordinateMapper) {
        super(host, renderable, view, coordinateMapper);
        progressBar = new CallbackShapeFactory(230f, 32f, getActivity(), coordinateMapper, getRenderer());

        // 20 dp converted to pixels, so 40 pixels at density 2. It is used as the top margin of
        // every button.
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getHost().getActivity().getResources().getDisplayMetrics());
    }

    /**
     * Regular entries use buttonLayout. The back button uses backButtonLayout through createButton
     * directly.
     */
    private Button addButton(LinearLayout layout, String text) {
        return createButton(layout, text, LayoutIds.buttonLayout);
    }

    /**
     * A null text keeps whatever text the inflated layout already has, as the back button does.
     */
    private Button createButton(LinearLayout layout, String text, int buttonId) {
        MainActivity activity = getHost().getActivity();
        Button b = (Button) activity.getLayoutInflater().inflate(buttonId, null);
        if (text != null) {
            b.setText(text);
        }
        b.setTypeface(activity.getCondensedTypeface());
        // addView must come before the cast. The button was inflated with no parent, and
        // LinearLayout assigns its default LinearLayout.LayoutParams when the view is added.
        layout.addView(b);
        LinearLayout.LayoutParams buttonLayout = (LinearLayout.LayoutParams) b.getLayoutParams();
        Resources res = activity.getResources();
        // The button is fixed at 187.22 x 42.22 dp. At density 2 that becomes 374 x 84 pixels
        // after the int casts.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 187.22f, res.getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.22f, res.getDisplayMetrics());
        buttonLayout.width = width;
        buttonLayout.height = height;
        buttonLayout.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayout.topMargin = (int) margin;
        b.setLayoutParams(buttonLayout);
        return b;
    }

    /**
     * Rebuilds the single shared item list for one level, with the back button always last. The
     * title view is optional and skipped when it is absent. children is read as a raw list, hence
     * the cast to Node.
     */
    private void showMenu(Node node) {
        MainActivity host = getHost().getActivity();
        LinearLayout linearLayout = (LinearLayout) host.findViewById(ResourceIds2.menuItems);
        linearLayout.removeAllViews();
        TextView titleTextView = (TextView) host.findViewById(ResourceIds2.menuTitle);
        if (titleTextView != null) {
            titleTextView.setTypeface(host.getBoldCondensedTypeface());
            titleTextView.setText(node.key);
        }
        int size = node.children.size();
        for (int i = 0; i < size; i++) {
            addMenuItem(linearLayout, (Node) node.children.get(i));
        }
        currentMenu = node;
        addBackButton(linearLayout);
    }

    private void addBackButton(LinearLayout linearLayout) {
        final MainActivity host = getHost().getActivity();
        // Back goes through the activity's onBackPressed rather than calling goBack directly.
        Button backButton = createButton(linearLayout, null, LayoutIds.backButtonLayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.onBackPressed();
            }
        });
    }

    private void addMenuItem(LinearLayout linearLayout, final Node item) {
        Button button = addButton(linearLayout, item.key);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A callback takes priority over children. hide() runs first, so the callback sees
                // the panel hidden and currentMenu reset to the root. An entry with neither a
                // callback nor children does nothing.
                if (item.callback != null) {
                    hide();
                    item.callback.run();
                    return;
                }
                if (item.children != null && item.children.size() > 0) {
                    showMenu(item);
                }
            }
        });
    }

    // Drops the bitmap references held by the whole menu tree.
    private void recycleBitmaps(Node root) {
        // Only bitmaps that are not already recycled have their reference cleared. Recursion depth
        // equals the depth of the tree.
        if (root.bitmap != null && !root.bitmap.isRecycled()) {
            root.bitmap = null;
        }
        int length = root.children.size();
        for (int i = 0; i < length; i++) {
            Node child = (Node) root.children.get(i);
            recycleBitmaps(child);
        }
    }

    /**
     * Always adds at the root level and returns that entry's root index, which can be passed to
     * addEntryAt as the position.
     */
    public int addItemFromResource(int resId, Runnable callback, Bitmap image) {
        return addMenuEntry(getActivity().getString(resId), callback, rootMenu, image);
    }

    /**
     * Stays false until show() has looked up menuView.
     */
    public boolean isShowing() {
        return (menuView != null && menuView.getVisibility() == View.VISIBLE);
    }

    /**
     * Can be called before show(). In that case only currentMenu is reset and the close listener
     * still runs.
     */
    public void hide() {
        currentMenu = rootMenu;
        if (menuView != null) {
            menuView.setVisibility(View.INVISIBLE);
        }
        if (closeAction != null) {
            closeAction.run();
        }
    }

    /**
     * Needs show() to have run first, because both menuView and currentMenu are set there. At the
     * root this only hides the view: unlike hide(), it does not run the close listener.
     */
    public void goBack() {
        MainActivity activity = getHost().getActivity();
        if (currentMenu == rootMenu) {
            menuView.setVisibility(View.INVISIBLE);
        }
        else {
            showMenu(currentMenu.parent);
        }
    }

    public void setCloseListener(Runnable closeAction) {
        this.closeAction = closeAction;
    }

    /**
     * The panel view is looked up again on every call. It is filled with the root level before it
     * becomes visible and is raised above its siblings.
     */
    public void show() {
        menuView = getHost().getActivity().findViewById(ResourceIds2.menuPanel);
        showMenu(rootMenu);
        menuView.setVisibility(View.VISIBLE);
        menuView.bringToFront();
    }

    @Override
    public void reset() {
        // Drops bitmap references across the tree, but the nodes themselves stay, so the menu can
        // still be shown.
        super.reset();
        if (rootMenu != null) {
            recycleBitmaps(rootMenu);
        }
        if (background != null) {
            background = null;
        }
        if (frameBitmap != null) {
            frameBitmap = null;
        }
    }

    @Override
    public void releaseGl() {
        super.releaseGl();
        // Frees the four menu texture handles that update() loads.
        GameScreen.releaseTexture(selectedColor);
        GameScreen.releaseTexture(normalColor);
        GameScreen.releaseTexture(highlightColor);
        GameScreen.releaseTexture(dividerColor);
    }

    /**
     * Draws nothing, because the menu is made of Android views rather than GL drawing.
     */
    @Override
    public void drawTransformed(float[] projection, float[] modelView) {
    }

    /**
     * The selected, normal, highlight and divider textures are released before their handles are
     * overwritten by the reloads below.
     */
    @Override
    public void update() {
        super.update();
        releaseGl();
        selectedColor = GameScreen.loadTexture(getActivity(), ResourceIds.menuSelected);
        normalColor = GameScreen.loadTexture(getActivity(), ResourceIds.menuNormal);
        highlightColor = GameScreen.loadTexture(getActivity(), ResourceIds.menuHighlight);
        dividerColor = GameScreen.loadTexture(getActivity(), ResourceIds.menuDivider);
    }

    // Returns the last index among the root entries, whatever parent was used.
    public int addMenuEntry(String key, Runnable callback, Node parent, Bitmap bitmap) {
        // A null parent means the root level.
        if (parent == null) {
            parent = rootMenu;
        }
        Node node = new Node();
        node.key = key;
        node.callback = callback;
        node.loading = false;
        node.bitmap = bitmap;
        node.parent = parent;
        parent.children.add(node);
        dirty = true;
        // For example, with two root entries, adding a third root entry returns 2, and adding a
        // child under root entry 0 also returns 2.
        return rootMenu.children.size() - 1;
    }

    public void addEntryAt(int stringId, Runnable callback, int position, Bitmap bitmap) {
        // position is a root index. An index outside the list throws IndexOutOfBoundsException
        // from List.get.
        Node parentNode = (Node) rootMenu.children.get(position);
        addMenuEntry(getActivity().getString(stringId), callback, parentNode, bitmap);
    }
}
