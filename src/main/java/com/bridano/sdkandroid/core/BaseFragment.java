/*
 * Base of the SDK's fragments; subclasses fill the campaign and settings themselves, as
 * LandingFragment does from its arguments in onCreate.
 */
package com.bridano.sdkandroid.core;

import android.app.Fragment;

/**
 * A screen of the SDK that shows a campaign with its settings.
 */
public abstract class BaseFragment extends Fragment {

	protected Campaign campaign;
	protected AdSettings settings;
}
