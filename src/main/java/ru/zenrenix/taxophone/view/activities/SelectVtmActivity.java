package ru.zenrenix.taxophone.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.auth.AuthManager;
import groups.EventMessage;
import groups.VtmGroup;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.ui.auth.AuthActivity;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import vtm.VtmGroupManager;

/**
 * Lists the groups (taxi services) serving the picked city, or all of them when no city is picked;
 * the pick selects the group.
 */
public class SelectVtmActivity extends ActivityBase {
    private List<VtmGroup> groups;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SelectVtmActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_list);
        setTitle(R.string.select_vtm_title);
        VtmGroupManager manager = VtmGroupManager.getInstance();
        EventMessage city = manager.getSelectedServiceOrNull();
        groups = city == null ? manager.getAllGroups() : manager.getGroupsContaining(city);
        List<String> names = new ArrayList<>();
        for (VtmGroup group : groups) {
            names.add(group.getName());
        }
        ListView list = findViewById(R.id.select_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> onGroupSelected(groups.get(position)));
    }

    private void onGroupSelected(VtmGroup group) {
        VtmGroupManager.getInstance().selectGroupItem(group);
        openServiceScreen(this);
        finish();
    }

    /** Once the service is chosen: a user who signed in before goes straight to the main screen, others sign in. */
    static void openServiceScreen(Activity activity) {
        activity.startActivity(new Intent(activity,
                AuthManager.getInstance().hasStoredLogin() ? MainActivity.class : AuthActivity.class));
    }
}
