package app.payment.dialog;

/**
 * Tells an item decoration which dividers the item at a position gets.
 */
public interface PageDecorationJudge {
    boolean hasBottomDivider(int position);

    boolean hasRightDivider(int position);

    boolean skipDecoration(int position);
}
