package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import roadevents.RoadEvent;

import ru.zenrenix.taxophone.R;

/**
 * Shows a road event of the map: what happened and the note left with it.
 */
public class RoadEventDialog extends DialogFragmentBase {

    private RoadEvent roadEvent;

    public void setRoadEvent(RoadEvent roadEvent) {
        this.roadEvent = roadEvent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(roadEvent != null ? roadEvent.getType() : null)
                .setMessage(roadEvent != null ? roadEvent.getComment() : null)
                .setPositiveButton(R.string.app_ok, null)
                .create();
    }
}
