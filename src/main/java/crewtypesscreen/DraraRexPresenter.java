package crewtypesscreen;

/**
 * The presenter of the crew types screen, as DraraRexModule hands it on.
 */
public interface DraraRexPresenter {
}
