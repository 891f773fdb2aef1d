// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry here serves: a stack of
// fragments in one container of the activity; start hides the top and adds over it, pop removes the top,
// shows the one below and hands a result set with setFragmentResult to the fragment that asked for it.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class SupportActivity extends AppCompatActivity {
    private final ArrayList<SupportFragment> stack = new ArrayList<>();
    private int containerId;

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        this.containerId = containerId;
        push((SupportFragment) toFragment, null);
    }

    public void start(ISupportFragment toFragment) {
        push((SupportFragment) toFragment, null);
    }

    void startForResult(SupportFragment toFragment, int requestCode, SupportFragment from) {
        toFragment.requestCode = requestCode;
        toFragment.resultTarget = from;
        push(toFragment, null);
    }

    public void startWithPop(ISupportFragment toFragment) {
        push((SupportFragment) toFragment, top());
    }

    void replace(SupportFragment old, SupportFragment toFragment) {
        stack.set(stack.indexOf(old), toFragment);
        getSupportFragmentManager().beginTransaction().remove(old).add(containerId, toFragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Commits at once, with no back-stack entry and no transition animation; Fragmentation records
     * each start on the fragment back stack and animates it.
     */
    private void push(SupportFragment toFragment, SupportFragment removed) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SupportFragment top = top();
        if (removed != null) {
            stack.remove(removed);
            transaction.remove(removed);
        } else if (top != null) {
            transaction.hide(top);
        }
        stack.add(toFragment);
        transaction.add(containerId, toFragment).commitNowAllowingStateLoss();
    }

    public void pop() {
        SupportFragment top = top();
        if (top == null) return;
        stack.remove(top);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(top);
        if (top() != null) transaction.show(top());
        transaction.commitNowAllowingStateLoss();
        if (top.resultTarget != null) {
            top.resultTarget.onFragmentResult(top.requestCode, top.resultCode, top.resultData);
        }
    }

    private SupportFragment top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportFragment.find(getSupportFragmentManager(), fragmentClass);
    }

    public void onBackPressedSupport() {
        if (stack.size() > 1) {
            pop();
        } else {
            finish();
        }
    }

    /**
     * Goes straight to onBackPressedSupport; Fragmentation first offers the press to the top
     * fragment's onBackPressedSupport, which can consume it.
     */
    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }
}
