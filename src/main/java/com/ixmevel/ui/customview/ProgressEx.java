/*
 * Compound view that inflates the progressex layout into itself and exposes its progress bar and
 * two text labels. Every constructor calls init, which looks up the three views and resets them to
 * 0 and empty text; SetProgress then updates all three together.
 */
package com.ixmevel.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmevel.R;

public class ProgressEx extends FrameLayout {
    public Context m_context;
    public TextView total;
    public TextView uploadsize;
    public ProgressBar _progress;
    

    public ProgressEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProgressEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressEx(Context context) {
        super(context);
        init(context);
    }

    /**
     * Failures are only logged and may leave the fields null; SetProgress ignores any exception,
     * so its updates then have no visible effect.
     */
    public void init(Context context){
        try{
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.progressex, this);
            _progress = (ProgressBar) this.findViewById(R.id.progress);
            _progress.setProgress(0);
            total = (TextView)this.findViewById(R.id.total);
            total.setText("");
            uploadsize = (TextView)this.findViewById(R.id.uploadsize);
            uploadsize.setText("");

        }catch(Exception e){
            Log.e("ProgressEx","Exception");

        }
    }
    public void SetProgress(int progress,String now,String fileloaded){
        try{
            // The value counts against the bar's max set in the layout.
            _progress.setProgress(progress);
            total.setText(now);
            uploadsize.setText(fileloaded);
        }catch(Exception e){

        }
    }


}
