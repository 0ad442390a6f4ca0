/*
 * Shows a given layout in a dialog whose window size comes from dimension resources, with no
 * background dim. showDialog inflates the layout, makes it the content, resizes the window and
 * shows it, returning the inflated view so callers can find and wire its children.
 */
package com.garnevan.aicamera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garnevan.aicamera.R;

public class ImageDialog extends Dialog {
    private Context context;
    private Window window = null;

    public ImageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ImageDialog(Context context, int themeId){
        super(context,themeId);
        this.context = context;
    }
    public View showDialog(int layout,int infor,int share){
        View inflate = getLayoutInflater().inflate(layout, null);
        setContentView(inflate);
        // The window is resized after the content is set and before show, so the dialog first
        // appears at the fixed size.
        windowDeploy(infor,share);
        show();
        return inflate;
    }
    public void ShowDialog(){
        show();
    }

    public  void windowDeploy(int charges,int share){

        //设置窗口高度和宽度
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // getDimension returns pixels as a float, and the cast truncates, e.g. 300.7 becomes 300.
        lp.width = (int) context.getResources().getDimension(R.dimen.imgdialog_width);
        lp.height = (int) context.getResources().getDimension(R.dimen.imgdialog_height);
        // A dim amount of 0 leaves whatever is behind the dialog undimmed.
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }
}
