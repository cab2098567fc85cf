package clients;

/**
 * The clients repository that ClientsRepositoryModule holds; nothing reads it yet.
 */
public class ClientsRepository {
}
