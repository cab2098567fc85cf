package crewtypesscreen;

/**
 * The view of the crew types screen, as DraraRexModule hands it on.
 */
public interface DraraRexViewContract {
}
