package repository;

/**
 * The data repository that DataRepositoryModule holds; nothing reads it yet.
 */
public class DataRepository {
}
