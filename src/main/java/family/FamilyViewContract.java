package family;

/**
 * The view of the family screen, as its presenter sees it.
 */
public interface FamilyViewContract {
}
