// Stand-in for Firebase In-App Messaging: only keeps click listeners; a test delivers a click by
// calling them.
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();

    public static FirebaseInAppMessaging getInstance() { return INSTANCE; }

    public void removeAllListeners() { clickListeners.clear(); }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) { clickListeners.add(listener); }

    public List<FirebaseInAppMessagingClickListener> getClickListeners() { return new ArrayList<>(clickListeners); }
}
