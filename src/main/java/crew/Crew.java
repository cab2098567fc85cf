package crew;

/**
 * A car with its driver.
 */
public class Crew {
}
