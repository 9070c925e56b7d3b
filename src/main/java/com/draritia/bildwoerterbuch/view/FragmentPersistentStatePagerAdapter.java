/*
 * Keeps three lists indexed by page position: live fragments, FragmentManager saved states and
 * bundles from saveBundleState, with null filling positions that hold nothing. Within one
 * ViewPager update, instantiateItem and destroyItem queue their adds and removes on a single
 * transaction that begins lazily and is committed and executed in finishUpdate. A destroyed page
 * leaves both kinds of state behind, and instantiateItem hands them to the new fragment from
 * getItem before adding it. saveState writes the lists into a Bundle, and restoreState reads them
 * back and reattaches fragments the FragmentManager restored under their position tags.
 */
package com.draritia.bildwoerterbuch.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.draritia.bildwoerterbuch.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

/**
 * Implementation of {@link PagerAdapter} that
 * represents each page as a {@link PersistentStateFragment}. When a page is
 * destroyed, both the fragment's saved instance state and the bundle returned by
 * {@link PersistentStateFragment#saveBundleState()} are kept and handed back to
 * the fragment when the page is instantiated again.
 *
 * <p>When using FragmentPersistentStatePagerAdapter the host ViewPager must have a
 * valid ID set.</p>
 *
 * <p>Subclasses only need to implement {@link #getItem(int)}
 * and {@link #getCount()} to have a working adapter.
 */
public abstract class FragmentPersistentStatePagerAdapter extends PagerAdapter {
    private static final String TAG = "F_P_StatePagerAdapter";
    private static final boolean DEBUG = true;

    private final FragmentManager mFragmentManager;
    /**
     * Open from the first add or remove of an update until finishUpdate, and null otherwise.
     */
    private FragmentTransaction mCurTransaction = null;

    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
    private ArrayList<Bundle> mSavedBundleStates = new ArrayList<Bundle>();
    private ArrayList<PersistentStateFragment> mFragments = new ArrayList<PersistentStateFragment>();
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPersistentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract PersistentStateFragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.
        if (mFragments.size() > position) {
            // A live fragment is returned as it is, without touching the transaction.
            Fragment f = mFragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        PersistentStateFragment fragment = getItem(position);
        // A null from getItem yields null with no page added; the transaction opened above stays
        // open until finishUpdate.
        if(fragment == null) {
            return null;
        }
        if (mSavedState == null) {
            mSavedState = new ArrayList<>();
        }

        if (mSavedState.size() > position) {
            Fragment.SavedState fss = mSavedState.get(position);
            if (fss != null) {
                // This has to happen before the fragment is added, since Fragment rejects an
                // initial saved state once it is in a FragmentManager.
                fragment.setInitialSavedState(fss);
            }
        }

        if (mSavedBundleStates.size() > position) {
            Bundle bundleState = mSavedBundleStates.get(position);
            if (bundleState != null) {
                Bundle args = fragment.getArguments();
                if (args == null) {
                    args = new Bundle();
                    fragment.setArguments(args);
                }
                // The bundle reaches the fragment through its arguments under
                // "savedInstanceState", the key PersistentStateFragment.getSavedState reads.
                args.putBundle("savedInstanceState", bundleState);
            }
        }

        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // New pages start hidden; setPrimaryItem shows only the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        // The tag uses a fixed 1 instead of the container id, so findFragmentByPosition can
        // rebuild it from the position alone: position 3 gives "android:switcher:1:3".
        mCurTransaction.add(container.getId(), fragment, makeFragmentName(1, position));

        return fragment;
    }


    public Fragment findFragmentByPosition(int position) {
        return mFragmentManager.findFragmentByTag(makeFragmentName(1, position));
    }

    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the fragment instantiateItem returned for this position, so mFragments already
        // reaches this index.
        PersistentStateFragment fragment = (PersistentStateFragment) object;

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        // State is captured before the remove is queued, while the fragment is still in the
        // manager.
        mSavedState.set(position, mFragmentManager.saveFragmentInstanceState(fragment));
        while (mSavedBundleStates.size() <= position) {
            mSavedBundleStates.add(null);
        }
        // The default saveBundleState returns null, which is stored as null and later passes
        // nothing on.
        mSavedBundleStates.set(position, fragment.saveBundleState());
        mFragments.set(position, null);

        mCurTransaction.remove(fragment);

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Visibility flags change only when the primary page changes, moving from the old fragment
        // to the new one.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    	if (mCurTransaction != null) {
            // commitAllowingStateLoss lets the commit go ahead even after the activity state was
            // saved, and executePendingTransactions applies it at once so the fragments are
            // attached and findable by tag when this returns.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Bundle saveState() {
        // Both state lists are padded to at least the fragment count so the loops below can set by
        // index.
        while (mSavedState.size() < mFragments.size()) {
            mSavedState.add(null);
        }
        while (mSavedBundleStates.size() < mFragments.size()) {
            mSavedBundleStates.add(null);
        }

        // Live pages have not been captured since they were added, so their current states are
        // taken now.
        for (int i=0; i<mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null) {
                mSavedState.set(i, mFragmentManager.saveFragmentInstanceState(f));
            }
        }
        for (int i=0; i<mFragments.size(); i++) {
            PersistentStateFragment f = mFragments.get(i);
            if (f != null) {
                mSavedBundleStates.set(i, f.saveBundleState());
            }
        }

        Bundle state = new Bundle();
		// An empty list is left out; restoreState treats a missing "states" entry as empty.
		if (mSavedState.size() > 0) {
			state.putParcelableArrayList("states", mSavedState);
		}
		if (mSavedBundleStates.size() > 0) {
			// Bundles are stored as strings from Utils.serializeBundle and turned back by
			// Utils.deserializeBundle in restoreState; null entries keep later positions aligned.
			ArrayList<String> bundleStates = new ArrayList<>();
			for (Bundle b : mSavedBundleStates) {
				if (b == null) {
					bundleStates.add(null);
				} else {
					bundleStates.add(Utils.serializeBundle(b));
				}
			}
			state.putStringArrayList("bundlestates", bundleStates);
		}

		for (int i = 0; i < mFragments.size(); i++) {
            	Fragment f = mFragments.get(i);
            	if (f != null) {
            		String classname = f.getClass().getName();
            		// Class names are stored under "f" + index. restoreState reattaches these
            		// fragments by their tags.
            		state.putString("f" + i, classname);
            	}
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle)state;
            // Lets the parcelled Fragment.SavedState entries resolve their classes through the
            // given loader.
            bundle.setClassLoader(loader);

            if (mSavedState == null) {
                mSavedState = new ArrayList<>();
            }
            mSavedState.clear();
			mSavedState = bundle.getParcelableArrayList("states");
            if (mSavedState == null) {
                mSavedState = new ArrayList<>();
            }
            mSavedBundleStates.clear();
            ArrayList<String> bundlestates =
                    bundle.getStringArrayList("bundlestates");
            if (bundlestates != null) {
                for (String s : bundlestates) {
                    if (s != null) {
                        mSavedBundleStates.add(Utils.deserializeBundle(s));
                    } else {
                        mSavedBundleStates.add(null);
                    }
                }
            }

            // Live fragments that the fragment manager restored under their tags are tracked
            // again; instantiateItem recreates the other pages and hands them the saved states.
            mFragments.clear();
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Of the keys saveState writes, only the "f" + index entries start with "f".
                if (key.startsWith("f")) {
                    // For example "f3" gives index 3, the same position makeFragmentName used when
                    // the fragment was added.
                    int index = Integer.parseInt(key.substring(1));
                    PersistentStateFragment f = (PersistentStateFragment) findFragmentByPosition(index);
                    if (f != null) {
                        while (mFragments.size() <= index) {
                            mFragments.add(null);
                        }
                        // Restored fragments start hidden until setPrimaryItem picks the current
                        // one.
                        f.setMenuVisibility(false);
                        mFragments.set(index, f);
                    } else {
                        // No fragment is found under that tag; the position stays null and
                        // instantiateItem recreates it from the saved states.
                        Timber.w("Bad fragment at key %s", key);
                    }
                }
            }
        }
    }
}
