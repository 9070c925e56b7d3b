package com.draritia.bildwoerterbuch.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class PersistentStateFragment extends Fragment {
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Returns the bundle the adapter kept for this page, or null if there is none. Needs arguments
     * to be set and an attached activity.
     */
    public final Bundle getSavedState() {
        Bundle savedState = getArguments().getBundle("savedInstanceState");
        if(savedState != null) {
            //avoid ClassNotFoundException's, as in this case not all class definitions will be resolved
            savedState.setClassLoader(getActivity().getClassLoader());
        }
        return savedState;
    }

    /**
     * @return returns the bundle containing the current state information, which is handed back
     * through {@link #getSavedState()} when the page is instantiated again. This method is called
     * by the adapter when the page is destroyed and when the adapter state is saved.
     */
    public Bundle saveBundleState() {
        // The default keeps nothing, so the adapter stores null for this page.
        return null;
    }
}
