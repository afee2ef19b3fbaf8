/*
 * Turns a JSON array of leads into rows with business name, contact number, follow-up date,
 * contact person, call and demo counts, and a round letter badge. Each row gets click handlers
 * that open other screens and pass that row's lead data as intent extras. The edit and contacts
 * screens get the full lead JSON, activity history gets the lead id, images get the name, and the
 * map gets the coordinates. Today's date is fixed in the constructor and decides the color of the
 * follow-up date.
 */
package garnoria.slms.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.SharedPref;

public class AdapterleadhistorytList extends RecyclerView.Adapter<AdapterleadhistorytList.ViewHolder> {


    private String[] bgColors;
    String todaydate;
    TextDrawable drawable;
    TextView no_record;
    CallWebService service;



    public class ViewHolder extends RecyclerView.ViewHolder{

            ImageView image;

        /**
         * The servicetype view is filled from cntct_person_name, not from a service field.
         */
        public TextView businessname,
                contactno,
                followupdate,
                leadowner, servicetype,calls,meet;
        ImageView updatecontact,viewimage,maps;
        LinearLayout activity;


        public ViewHolder(View view) {
            super(view);

            image=(ImageView)view.findViewById(R.id.imageview);
            businessname =(TextView)view.findViewById(R.id.businessname);
            contactno = (TextView)view.findViewById(R.id.contactno);
            followupdate = (TextView)view.findViewById(R.id.followupdate);
           servicetype=(TextView)view.findViewById(R.id.service);
            calls=(TextView)view.findViewById(R.id.phones);
            meet=(TextView)view.findViewById(R.id.meet);
            updatecontact=(ImageView)view.findViewById(R.id.updatecontact);
            viewimage=(ImageView)view.findViewById(R.id.viewimages);
            maps=(ImageView)view.findViewById(R.id.maps);
            activity=(LinearLayout)view.findViewById(R.id.createactivity);







        }

    }


    Context context;
    JSONArray jsonArray;
    SharedPref sp;


    public AdapterleadhistorytList(Activity context, JSONArray jsonArray) {

        this.context = context;
        this.jsonArray = jsonArray;
        System.out.println("JSON ARRAY DATA : " + jsonArray);
        service=new CallWebService(this.context);
        sp=new SharedPref(this.context);
        bgColors = context.getApplicationContext().getResources().getStringArray(R.array.movie_serial_bg);
        // Captured once in yyyy-MM-dd form; every follow-up date is compared against this fixed
        // day.
        todaydate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        System.out.println("todaydate ------->"+todaydate);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_view_row, parent, false);

        ViewHolder recyclerViewHolder= new ViewHolder(v);
        v.setTag(recyclerViewHolder);

        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
	      // RecyclerView will not reuse this holder for another position, so the listeners and
	      // colors bound below stay with this row.
	      holder.setIsRecyclable(false);
        try {


            holder.businessname.setText(jsonObject.optString("business_name"));
            holder.contactno.setText(jsonObject.optString("prim_cntct_nbr"));
            holder.followupdate.setText(jsonObject.optString("followup_date"));
            holder.servicetype.setText(jsonObject.optString("cntct_person_name"));
            // Counts are wrapped in parentheses, so 3 calls show as "(3)". A missing key shows
            // "()" because optString returns an empty string.
            holder.calls.setText("("+jsonObject.optString("no_of_calls")+")");
            holder.meet.setText("("+jsonObject.optString("no_of_demo")+")");



            // Same color cycle as the activity list: position 13 takes entry 3, so the resource
            // needs at least ten entries.
            String color = bgColors[position % 10];
            // An empty name gives a blank letter, so the rest of the row is still bound.
            drawable = TextDrawable.builder()
                    .buildRound((jsonObject.optString("business_name") + " ").substring(0, 1), Color.parseColor(color));
            holder.image.setImageDrawable(drawable);

            // Red when the follow-up is due today, dark green otherwise
            if(jsonObject.optString("followup_date").split(" ")[0].equalsIgnoreCase(todaydate)){

                // Only the part before the first space is compared, so a follow-up at any time
                // today turns red. Both branches set a color, so every bound row gets one.
                holder.followupdate.setBackgroundColor(Color.RED);
            }

            else{
                holder.followupdate.setBackgroundColor(Color.rgb(0,100,0));
            }




            // Each listener captures the final jsonObject for this position, so a tap always acts
            // on the lead bound here. Tapping the badge opens LeadsActivity in update mode with
            // the whole lead serialized as a JSON string.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(context,LeadsActivity.class);
                    intent.putExtra("lead",jsonObject.toString());
                    intent.putExtra("action","update");
                    context.startActivity(intent);
                }
            });
            holder.updatecontact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contacts screen gets the same full lead JSON under the "lead" key.
                    Intent intent=new Intent(context, ContactsActivity.class);
                    intent.putExtra("lead",jsonObject.toString());
                    context.startActivity(intent);
                }
            });
            holder.activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's lead_info_id becomes the "leadid" extra that ActtivityhistoryList
                    // uses to build its request URL and to pass on to CreateActivity.
                    Intent intent=new Intent(context,ActtivityhistoryList.class);
                    intent.putExtra("leadid",jsonObject.optString("lead_info_id"));
                    context.startActivity(intent);
                }
            });

            holder.viewimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The images screen is given only the business name, under the "name" key.
                    Intent intent=new Intent(context,viewimages.class);
                    intent.putExtra("name",jsonObject.optString("business_name"));
                    context.startActivity(intent);
                }
            });

            holder.maps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coordinates are passed as strings under "lat" and "lan", read from the
                    // latitude and longitude keys, along with the business name.
                    Intent intent=new Intent(context,MapsActivity.class);
                    intent.putExtra("lat",jsonObject.optString("latitude"));
                    intent.putExtra("lan",jsonObject.optString("longitude"));
                    intent.putExtra("name",jsonObject.optString("business_name"));
                    context.startActivity(intent);
                }
            });








        } catch (Exception e) {
            // A failure while binding is only logged, and any listeners already attached stay in
            // place.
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
