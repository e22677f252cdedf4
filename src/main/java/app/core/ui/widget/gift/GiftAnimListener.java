package app.core.ui.widget.gift;

/**
 * Told by a gift row when its display time is over, with the row's index.
 */
public interface GiftAnimListener {
    void onItemDismissed(int index);
}
