package news;

/**
 * The view of the news screen, as its presenter sees it.
 */
public interface NewsViewContract {
}
