/*
 * Shows an alert asking the user to connect to the internet, with an Ok button; CreateActivity
 * shows it when Upload finds no connection.
 */
package garnoria.slms.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class CustomDialog {
    Context context;
    public CustomDialog(Context context){
        this.context=context;
    }
    /**
     * Each call builds and shows a new dialog, so repeated calls open separate alerts.
     */
    public void showDialog(){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Please Connect to Internet");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        alertDialogBuilder.create().dismiss();
                    }
                });
        alertDialogBuilder.create().show();
    }
}
