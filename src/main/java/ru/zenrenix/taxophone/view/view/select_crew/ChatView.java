package ru.zenrenix.taxophone.view.view.select_crew;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.ChatMessage;

import crew.Crew;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import orders.CurrentOrder;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.view.DisplayPanel;

import states.MarkersType;

/**
 * The order screen's chat panel: the messages with the driver of the order, a field to write one, and the ways
 * to show a point or the driver on the map. Messages of the driver that came while the chat was closed count as
 * unread. Other panels read its window measures: windowHeight, the app window's height in pixels as last
 * measured (0 before that), and keyboardThreshold, the height loss in pixels above which the soft keyboard
 * counts as open.
 */
public class ChatView extends DisplayPanel {
    public static int windowHeight;
    public static int keyboardThreshold = 200;

    /** How the chat is used: beside the order's state. */
    public enum WorkMode {
        STATE
    }

    /** What the chat asks of its screen. */
    public interface ChatViewListener {
        void hidePanelAnimated();

        void onCrewInfoUpdated();

        void enterMarkerMode(MarkersType markerType);

        void onSearchTextChanged(String query);
    }

    private final LinearLayout messagesView;
    private final TextView crewView;
    private final TextView offlineView;
    private final EditText inputView;
    private final List<ChatMessage> messages = new ArrayList<>();
    private ChatViewListener listener;
    private CurrentOrder order;
    private long lastSeenId;
    private WorkMode workMode;

    public ChatView(Context context) {
        super(context, R.layout.view_chat);
        messagesView = findViewById(R.id.chat_messages);
        crewView = findViewById(R.id.chat_crew);
        offlineView = findViewById(R.id.chat_offline);
        inputView = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> send());
        findViewById(R.id.chat_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.hidePanelAnimated();
            }
        });
        findViewById(R.id.chat_map_point).setOnClickListener(v -> {
            if (listener != null) {
                listener.enterMarkerMode(MarkersType.CHAT);
            }
        });
        findViewById(R.id.chat_driver_location).setOnClickListener(v -> {
            if (listener != null) {
                listener.enterMarkerMode(MarkersType.DRIVER_LOCATION);
            }
        });
    }

    public void setListener(ChatViewListener listener) {
        this.listener = listener;
    }

    public void setWorkMode(WorkMode workMode) {
        this.workMode = workMode;
    }

    /** The order the chat belongs to; its messages are loaded again. */
    public void setCreatedOrder(CurrentOrder order) {
        this.order = order;
        reloadMessages();
    }

    public void setCrewInfo(Crew crew) {
        crewView.setText(crew != null ? crew.getName() : null);
    }

    public void setInternetAvailable(boolean available) {
        offlineView.setVisibility(available ? View.GONE : View.VISIBLE);
    }

    public void reloadMessages() {
        if (order == null) {
            return;
        }
        AppPreferences.getInstance().loadChatMessages(order.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setMessages, error -> setInternetAvailable(false));
    }

    public void setMessages(List<ChatMessage> loaded) {
        messages.clear();
        if (loaded != null) {
            messages.addAll(loaded);
        }
        refresh();
    }

    /** Shows the messages; while the chat is up they count as read. */
    public void refresh() {
        messagesView.removeAllViews();
        for (ChatMessage message : messages) {
            TextView line = new TextView(getContext());
            line.setText(getContext().getString(message.isFromDriver() ? R.string.chat_from_driver : R.string.chat_from_me,
                    message.getText()));
            messagesView.addView(line);
        }
        if (getDisplayState() == DisplayState.VISIBLE && !messages.isEmpty()) {
            lastSeenId = messages.get(messages.size() - 1).getId();
        }
    }

    public int getUnreadCount() {
        int unread = 0;
        for (ChatMessage message : messages) {
            if (message.isFromDriver() && message.getId() > lastSeenId) {
                unread++;
            }
        }
        return unread;
    }

    private void send() {
        String text = inputView.getText().toString().trim();
        if (text.isEmpty() || order == null) {
            return;
        }
        AppPreferences.getInstance().sendChatMessage(order.getId(), text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    inputView.setText(null);
                    reloadMessages();
                }, error -> setInternetAvailable(false));
    }

    public void release() {
        listener = null;
        order = null;
    }
}
