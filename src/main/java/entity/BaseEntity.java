package entity;

import java.io.Serializable;

/**
 * The common base of the app's model entities.
 */
public class BaseEntity implements Serializable {
}
