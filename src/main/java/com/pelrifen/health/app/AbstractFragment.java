/*
 * Runs the subclass's init on the fragment's first onResume only; later resumes skip it.
 */
package com.pelrifen.health.app;

import androidx.fragment.app.Fragment;

public abstract class AbstractFragment extends Fragment {
    private boolean init = true;

    @Override
    public void onResume() {
        super.onResume();
        if (init) {
            init();
        }
        init = false;
    }

    public abstract void init();
}
