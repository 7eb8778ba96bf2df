package com.qualavia.ui.dialpad;

import android.app.Fragment;

/**
 * The dial pad screen part; AlertDialog holds one and shows nothing of it.
 */
public class DialerFragment extends Fragment {
}
