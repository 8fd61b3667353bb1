package app.chat.list;

/**
 * What a caller of SelectDialog passes: the choice list's own listener, onResult(index).
 */
public interface OnItemClickListener extends SelectItemAdapter.OnItemClickListener {
}
