/*
 * Turns a JSON array of activity records into rows that show date, type, description and executor,
 * each with a round letter badge. The adapter reads the array it is given and never changes it;
 * the history screen builds a new adapter for each reply and each search. Today's date is captured
 * once in the constructor and used to shade rows dated today.
 */
package garnoria.slms.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.SharedPref;

public class AdapteractivityhistorytList extends RecyclerView.Adapter<AdapteractivityhistorytList.ViewHolder> {


    private String[] bgColors;
    String todaydate;
    TextDrawable drawable;
    TextView no_record;
    CallWebService service;



    public class ViewHolder extends RecyclerView.ViewHolder{

            ImageView image;

        public TextView activitydate,
                activitytype,
                description,executor;
        public RelativeLayout activityhistory;





        public ViewHolder(View view) {
            super(view);

            image=(ImageView)view.findViewById(R.id.imageview);
            activitytype =(TextView)view.findViewById(R.id.acttype);
            description = (TextView)view.findViewById(R.id.description);
            activitydate = (TextView)view.findViewById(R.id.actdate);
           executor=(TextView)view.findViewById(R.id.executor);
            activityhistory=(RelativeLayout)view.findViewById(R.id.activityhistory);






        }

    }


    Context context;
    JSONArray jsonArray;
    SharedPref sp;


    public AdapteractivityhistorytList(Activity context,JSONArray jsonArray) {

        this.context = context;
        this.jsonArray = jsonArray;
        System.out.println("JSON ARRAY DATA : " + jsonArray);
        service=new CallWebService(this.context);
        sp=new SharedPref(this.context);
        bgColors = context.getApplicationContext().getResources().getStringArray(R.array.movie_serial_bg);
        // Captured once in yyyy-MM-dd form. An adapter kept across midnight keeps comparing
        // against the earlier day.
        todaydate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        System.out.println("todaydate ------->"+todaydate);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_view_row_activity, parent, false);

        ViewHolder recyclerViewHolder= new ViewHolder(v);
        v.setTag(recyclerViewHolder);

        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
	     // RecyclerView will not reuse this holder for another position while the flag is false.
	     // Because of that, the grey background set for a row dated today is not carried into
	     // another row.
	     holder.setIsRecyclable(false);
        try {


            holder.activitydate.setText(jsonObject.optString("activity_date"));
            holder.activitytype.setText(jsonObject.optString("activity_type"));
            holder.description.setText(jsonObject.optString("activity_desc"));
            holder.executor.setText(jsonObject.optString("executor"));

            // Colors cycle over the first ten entries of movie_serial_bg by position; for example,
            // position 13 takes entry 3. The resource needs at least ten entries.
            String color = bgColors[position % 10];
            // An empty executor gives a blank letter, so the rest of the row is still bound.
            drawable = TextDrawable.builder()
                    .buildRound((jsonObject.optString("executor") + " ").substring(0, 1), Color.parseColor(color));
            holder.image.setImageDrawable(drawable);

            // Highlight activities dated today
            if(jsonObject.optString("activity_date").split(" ")[0].equalsIgnoreCase(todaydate)){

                // Only the text before the first space is compared, so an activity_date of the
                // form "yyyy-MM-dd HH:mm" matches on its date part alone.
                holder.activityhistory.setBackgroundColor(Color.parseColor("#D3D3D3"));
            }





        } catch (Exception e) {
            // Any failure while binding, such as a color string that cannot be parsed, is logged
            // and leaves the row partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
