package stores;

import com.google.gson.Gson;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import prefs.PrefsStorage;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.requirements_provider.models.Requirement;
import ru.zenrenix.taxophone.provider.requirements_provider.models.RequirementsSnapshot;

/**
 * The requirements the server offers, with the user's choices in them. The last loaded list is
 * kept in preferences and read back when the store is made.
 */
public class UserRequirementsStore {

    private static final String KEY = "requirements_snapshot";
    private static final Gson GSON = new Gson();

    private final BehaviorSubject<RequirementsSnapshot> subject = BehaviorSubject.create();
    private RequirementsSnapshot snapshot;

    public UserRequirementsStore() {
        String json = PrefsStorage.getString(KEY);
        snapshot = json.isEmpty() ? null : GSON.fromJson(json, RequirementsSnapshot.class);
    }

    public static void persist(RequirementsSnapshot snapshot) {
        PrefsStorage.putString(KEY, GSON.toJson(snapshot));
    }

    public BehaviorSubject<RequirementsSnapshot> getSubject() {
        return subject;
    }

    public RequirementsSnapshot getSnapshot() {
        return snapshot;
    }

    public void save(RequirementsSnapshot snapshot) {
        this.snapshot = snapshot;
        subject.onNext(snapshot);
    }

    /** A new list of the requirements offered for the crew type, the chosen ones only if asked. */
    public List<Requirement> getForType(CrewType crewType, boolean enabledOnly) {
        List<Requirement> result = new ArrayList<>();
        if (snapshot != null) {
            for (Requirement requirement : snapshot.getRequirements()) {
                if (requirement.isFor(crewType) && (!enabledOnly || requirement.isEnabled())) {
                    result.add(requirement);
                }
            }
        }
        return result;
    }

    /** The requirements the user chose for the crew type. */
    public List<Requirement> getRequirements(CrewType crewType) {
        return getForType(crewType, true);
    }

    public Requirement getRequirement(CrewType crewType) {
        List<Requirement> chosen = getRequirements(crewType);
        return chosen.isEmpty() ? null : chosen.get(0);
    }

    public Requirement getByIndex(int index) {
        if (snapshot != null) {
            for (Requirement requirement : snapshot.getRequirements()) {
                if (requirement.getIndex() == index) {
                    return requirement;
                }
            }
        }
        return null;
    }

    public void replaceAll(List<Requirement> requirements) {
        RequirementsSnapshot current = snapshot != null ? snapshot : new RequirementsSnapshot();
        current.setRequirements(new ArrayList<>(requirements));
        save(current);
    }

    public void setRequirementState(Requirement requirement, boolean enabled) {
        if (snapshot != null) {
            for (Requirement stored : snapshot.getRequirements()) {
                if (stored.getId() == requirement.getId()) {
                    stored.setEnabled(enabled);
                }
            }
            subject.onNext(snapshot);
        }
    }

    /** Drops the user's choices; the offered list stays. */
    public void clear() {
        if (snapshot != null) {
            for (Requirement requirement : snapshot.getRequirements()) {
                requirement.setEnabled(false);
            }
            subject.onNext(snapshot);
        }
    }

    /** Forgets the list, also the copy in preferences. */
    public void clearAll() {
        snapshot = null;
        PrefsStorage.remove(KEY);
    }
}
