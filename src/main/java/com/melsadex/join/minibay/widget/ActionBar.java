/*
 * Custom title bar that inflates the action_bar layout into itself and exposes its back icon,
 * small title and main title views. Callers set text, images and click handling through the
 * returned views.
 */
package com.melsadex.join.minibay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsadex.join.minibay.R;

public class ActionBar extends RelativeLayout {

    ImageView mBackImage;
    TextView mSmallTitle;
    TextView mTitle;
    
    
	/**
	 * Only the XML-inflation constructors exist, and this one passes defStyle 0, so no default
	 * style attribute applies.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With attachToRoot true, the layout's views become children of this RelativeLayout and
        // the returned view is this bar itself, so the lookups below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.action_bar, this, true);
        mBackImage = (ImageView) view.findViewById(R.id.actionbar_back);
        mSmallTitle = (TextView)view.findViewById(R.id.actionbar_smallTitle);
        mTitle = (TextView)view.findViewById(R.id.actionbar_title);
    }

    public ImageView getBackImage() {
        return mBackImage;
    }

    public TextView getSmallTitleView() {
        return mSmallTitle;
    }

    public TextView getTitleView() {
        return mTitle;
    }
    
}
