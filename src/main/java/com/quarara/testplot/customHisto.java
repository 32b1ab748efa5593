/*
 * Draws one histogram-style row: a text label, a fixed-size box holding a left and a right bar,
 * and a status circle. init, run by both constructors, inflates a horizontal or vertical layout
 * into this view and keeps its children. setup must come after init and can be called again to
 * resize the bars for a new value against a threshold and to recolour the bar and the circle. In
 * mask mode the right bar is taken out of the layout during init, and the left bar is drawn red.
 */
package com.quarara.testplot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class customHisto extends LinearLayout {

    View leftView, rightView, circle;
    TextView text;
    RelativeLayout rel;
    boolean horizontal = false;
    /**
     * Outer box size in pixels, fixed at construction and applied again on each setup.
     */
    int w, h;
    boolean isMask = false;

    public customHisto(Context c, AttributeSet at, boolean horizontal, int w, int height, String txt, boolean isMask) {
        super(c, at);
        init(horizontal, w, height, txt, isMask);
    }

    public customHisto(Context c, boolean horizontal, int w, int height, String txt, boolean isMask) {
        super(c);
        init(horizontal, w, height, txt, isMask);
    }

    private void init( boolean horizontal, int w, int height, String txt, boolean isMask) {
        this.horizontal = horizontal;
        this.isMask = isMask;
        LinearLayout ll;
        if(horizontal) {
            // inflate attaches the layout to this view and returns this view, so the cast holds
            // and the children found below live inside it.
            ll = (LinearLayout) inflate(getContext(), R.layout.histoviewhoriz, this);
        } else {
            ll = (LinearLayout) inflate(getContext(), R.layout.histoview, this);
        }
        text = ll.findViewById(R.id.textView1);
        text.setText( txt );
        this.w = w;
        this.h = height;

        leftView = ll.findViewById(R.id.view1);
        rightView = ll.findViewById(R.id.view2);
        circle =  ll.findViewById(R.id.circle);
        // mutate gives this circle its own copy of the background drawable, so the setColor calls
        // in setup recolour only this instance and not others loaded from the same resource.
        circle.getBackground().mutate();
        rel = ll.findViewById(R.id.rel1);

        if( isMask ) {
            // rightView keeps its reference and still receives layout params in setup, but it no
            // longer draws.
            rel.removeView(rightView);
        }
    }

    public void setup( int val, int trh, int nfgr, int stat ) {
        // Cast to LinearLayout params because rel sits inside the inflated LinearLayout.
        LayoutParams lp = (LayoutParams)rel.getLayoutParams();
        lp.width = w;
        lp.height = h;
        rel.setLayoutParams( lp );
        RelativeLayout.LayoutParams lpL1 = (RelativeLayout.LayoutParams)leftView.getLayoutParams();
        RelativeLayout.LayoutParams lpL2 = (RelativeLayout.LayoutParams)rightView.getLayoutParams();
        // Below trh both bars scale within the first quarter of w; from trh up the left bar spans
        // w/4 to w over trh..255 while the right bar stays at w/4. With w=400 and trh=100, val=50
        // gives 50*400/4/100=50 for both bars, and val=200 gives 100+300*100/155=100+193=293 on
        // the left and 100 on the right.
        if( val < trh ) {
            // Multiplying before dividing keeps integer precision.
            lpL1.width = val*w/4/trh;
            lpL2.width = val*w/4/trh;
        } else {
            lpL1.width = w/4 + (w - w/4) * (val - trh) / (255 - trh);
            lpL2.width = w/4;
        }

        if( isMask ) {
            leftView.setBackgroundColor(Color.RED);
        } else if(stat>0) {
            leftView.setBackgroundColor(Color.RED);
        } else {
            leftView.setBackgroundColor(0xFFFFA500); //orange
        }
        leftView.setLayoutParams(lpL1);
        rightView.setLayoutParams(lpL2);

        // stat 0 is grey, 1 orange, 2 green and 3 red; any other value leaves the circle's
        // previous colour.
        switch(stat) {
            case 0:
                ((GradientDrawable)circle.getBackground()).setColor(Color.GRAY);
                break;
            case 1:
                ((GradientDrawable)circle.getBackground()).setColor(0xFFFFA500);//orange
                break;
            case 2:
                ((GradientDrawable)circle.getBackground()).setColor(Color.GREEN);
                break;
            case 3:
                ((GradientDrawable)circle.getBackground()).setColor(Color.RED);
                break;
        }
    }
}
