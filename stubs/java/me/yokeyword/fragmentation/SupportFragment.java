// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry here serves: a fragment
// that starts others through its SupportActivity, shows one of several child fragments at a time and
// hears onSupportVisible whenever it is shown, and passes it on to its shown children when it comes back.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportFragment extends Fragment implements ISupportFragment {
    protected SupportActivity _mActivity;
    int requestCode;
    int resultCode;
    Bundle resultData;
    SupportFragment resultTarget;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) dispatchSupportVisible();
    }

    private void dispatchSupportVisible() {
        onSupportVisible();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && !child.isHidden()) ((SupportFragment) child).dispatchSupportVisible();
        }
    }

    public void onSupportVisible() {
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        _mActivity.startForResult((SupportFragment) toFragment, requestCode, this);
    }

    /**
     * Always pops the activity's stack, even for a child fragment; Fragmentation pops the stack of
     * the fragment manager this fragment belongs to.
     */
    public void pop() {
        _mActivity.pop();
    }

    /**
     * addToBackStack is ignored and the old fragment is dropped, so back never returns to it;
     * Fragmentation keeps it on the back stack when that flag is true.
     */
    public void replaceFragment(ISupportFragment toFragment, boolean addToBackStack) {
        _mActivity.replace(this, (SupportFragment) toFragment);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            transaction.add(containerId, (Fragment) toFragments[i]);
            if (i != showPosition) transaction.hide((Fragment) toFragments[i]);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment) {
        FragmentManager manager = ((Fragment) showFragment).getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof SupportFragment && fragment != showFragment) transaction.hide(fragment);
        }
        transaction.show((Fragment) showFragment).commitNowAllowingStateLoss();
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return find(getChildFragmentManager(), fragmentClass);
    }

    @SuppressWarnings("unchecked")
    static <T extends ISupportFragment> T find(FragmentManager manager, Class<T> fragmentClass) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragmentClass.isInstance(fragment)) return (T) fragment;
        }
        return null;
    }
}
