/*
 * A listener implements this single no-argument callback, onLoadMore.
 */
package garnoria.slms.internal.interfaces;

public interface OnLoadMoreListener {
	void onLoadMore();
}
