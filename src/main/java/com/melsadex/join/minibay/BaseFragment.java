/*
 * Fragment base whose findViewById searches the fragment's root view and returns null until that
 * view exists.
 */
package com.melsadex.join.minibay;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

	public View findViewById(int id){
		View baseLayout = this.getView();
		return baseLayout != null ? baseLayout.findViewById(id) : null;
	}
}
