/*
 * Binds TrainSchedule entries to a list view in the same three row kinds as TrainAdapter: date
 * header, empty-schedule notice and recycled train row. getItemViewType and getView test isHeader
 * before isEmpty, and train rows cache their subviews in a ViewHolder tag. Unlike TrainAdapter,
 * the header caption is always forwardTrain, the arrow is never rotated, no analytics events are
 * sent, and the delay layout is hidden with INVISIBLE, which keeps its space. A reminder tap only
 * calls the listener set through setAddReminderListener, if one is set.
 */
package com.cylevik.israeltrain.models;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;

import java.util.ArrayList;

/**
 * Adapter class for the train list view.
 */
public class TrainAdapterBack extends ArrayAdapter<TrainSchedule>{
	/**
	 * Ordinals are the view-type ids 0 to 2 returned by getItemViewType.
	 */
	public enum ItemTypes {
        HEADER, ITEM, EMPTY_TEXT
    }
	/**
	 * The list also handed to the superclass; getView and isFakeItem read it by position.
	 */
	private ArrayList<TrainSchedule>categoriesList;
	private Activity activity;
	/**
	 * Null until setAddReminderListener is called, in which case reminder taps do nothing.
	 */
	private AddReminderListener addReminderListener;
	
	public TrainAdapterBack(Activity context, int textViewResourceId, ArrayList<TrainSchedule>categoriesList) {
		super(context, textViewResourceId, categoriesList);
		this.activity = context;
		this.categoriesList = categoriesList;
	}
	 /**
     * Return total ViewTypeCount
     */
    @Override
    public int getViewTypeCount() {
        // Three view types, so recycled rows are only reused for rows of the same kind.
        return ItemTypes.values().length;
    }
    /**
     * Return ItemViewType according to list data
     */
    @Override
    public int getItemViewType(int position) {
        // Header is tested before empty, the same order getView uses.
        if (categoriesList.get(position).isHeader) {
            return ItemTypes.HEADER.ordinal();
        }
        if (categoriesList.get(position).isEmpty) {
            return ItemTypes.EMPTY_TEXT.ordinal();
        }
       return ItemTypes.ITEM.ordinal();
        
    }
	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TrainSchedule trainSchedule = categoriesList.get(position);
		
		// Header and empty rows are inflated fresh each call and never reuse convertView.
		LayoutInflater mInflater = LayoutInflater.from(activity);
		if (trainSchedule.isHeader) {
			View view = mInflater.inflate(R.layout.search_title_date, null);
			LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.header_layout);
			TextView tvleft = (TextView) view.findViewById(R.id.header_tv_left);
			TextView tvright = (TextView) view.findViewById(R.id.header_tv_right);
			
			// Left-to-right shows caption left and date right; otherwise the sides swap and
			// gravity turns right.
			if(TrainApp.isLeftToRight())
			{
				lLayout.setGravity(Gravity.LEFT);
				tvleft.setText(activity.getString(R.string.forwardTrain));
				tvright.setText(trainSchedule.getDate());
			}else{
				lLayout.setGravity(Gravity.RIGHT);
				tvright.setText(activity.getString(R.string.forwardTrain));
				tvleft.setText(trainSchedule.getDate());
			}
			return view;
		} 
		if (trainSchedule.isEmpty) {
			View view = mInflater.inflate(R.layout.empty_row, null);
			TextView tvEmpty = (TextView) view.findViewById(R.id.textView_empty);
			tvEmpty.setText(R.string.empty_schedule);
			return tvEmpty;
			
		}
		
		ViewHolder holder;
		
		// Inflates and caches subviews only for a new row; a recycled row takes its holder from
		// the tag.
		if (convertView == null) {
			LayoutInflater inflater=LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.train_row, null);
			holder = new ViewHolder();
			holder.departureTime = (TextView) convertView.findViewById(R.id.textView_departure_time);
			holder.arrivalTime = (TextView) convertView.findViewById(R.id.textView_arrival_time);
			holder.numberOfSwitches = (TextView) convertView.findViewById(R.id.textView_no_of_switches);
			holder.textView_Latee = (TextView) convertView.findViewById(R.id.textView_Latee);
			holder.llOfLate = (LinearLayout) convertView.findViewById(R.id.llOfLate);
			holder.myItem = (LinearLayout) convertView.findViewById(R.id.frameLayout1);
			holder.reminderIcon = (ImageView) convertView.findViewById(R.id.iv_reminder_icon);
			holder.imageViewOmes = (ImageView) convertView.findViewById(R.id.imageViewOmes);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		 if (trainSchedule != null) {
			 
				// Takes characters from length-8 to length-3: a value ending in "10:25:00" shows
				// "10:25"; a string under 8 characters throws.
				String departureTime=trainSchedule.getDepartureTime().substring(trainSchedule.getDepartureTime().length()-8, trainSchedule.getDepartureTime().length()-3);
				String arrivalTime=trainSchedule.getArrivalTime().substring(trainSchedule.getArrivalTime().length()-8, trainSchedule.getArrivalTime().length()-3);
				
				holder.departureTime.setText(departureTime);
				holder.arrivalTime.setText(arrivalTime);

				// Legs minus one: 2 trains show "1".
				holder.numberOfSwitches.setText(Integer.toString(trainSchedule.getTrains().size()-1));

				// Reset each bind so a recycled row drops an earlier delay; INVISIBLE keeps the
				// row height the same whether or not a delay shows.
				holder.textView_Latee.setVisibility(View.INVISIBLE);
				holder.llOfLate.setVisibility(View.INVISIBLE);
				
				// Tapping the badge opens the alarm dialog.
				holder.textView_Latee.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						((TrainApp)activity.getApplicationContext()).showAlarmSetDialog(activity);
						
					}
				});
					
				
				int stringLateMins = 0;
				String stringLate = "";
				try {
					// Only the first leg's DifType is read; null or the text "null" skips the
					// badge.
					if(trainSchedule.getTrains().get(0).getTpsModel().getDifType() != null && !(trainSchedule.getTrains().get(0).getTpsModel().getDifType().equals("null") ))
					{
					if(trainSchedule.getTrains().get(0).getTpsModel().getDifType().equals("DELAY"))
					{
					// A DifMin of "6" shows "6"; a value below 5 stays hidden, and a non-number
					// throws and is caught below.
					stringLateMins = Integer.parseInt(trainSchedule.getTrains().get(0).getTpsModel().getDifMin());
											
					// only delays of five minutes or more are shown
					if(stringLateMins>=5)
					{
						stringLate = "(+"+stringLateMins;
						stringLate = stringLate+")";
						
						holder.textView_Latee.setText(""+stringLateMins);
						holder.textView_Latee.setVisibility(View.VISIBLE);
						holder.llOfLate.setVisibility(View.VISIBLE);
					
					}
				  }}
				}
				catch(Exception ex)
				{
					// Any exception in the delay block, such as a missing first leg, is logged and
					// leaves the badge hidden.
					ex.printStackTrace();
				}

				String omesData = "";
				
				// occupancy value of the origin station
				for(TsdStation station : trainSchedule.getTrains().get(0).getFinalTsdArray().getStationArr())
				{
					// The last station whose number equals the first leg's origin id supplies the
					// occupancy text; none leaves it empty.
					if(station.getNum().equals(trainSchedule.getTrains().get(0).getOriginStation().getStationId()) )
					{
						omesData = station.getOmes();
					}
				}
				// Stays 0.0 when the text is empty or not a number, and the icon is hidden in both
				// cases.
				double omes = 0.0;
				
				try
				{
					// Any non-empty text that parses shows the icon, negative values included;
					// "-1" shows the green icon.
					if(!omesData.equals(""))
					{
						holder.imageViewOmes.setVisibility(View.VISIBLE);
						omes = Double.parseDouble(omesData);	
					}
					else
					{
						holder.imageViewOmes.setVisibility(View.INVISIBLE);
				  		
					}
					
				}
				catch(NumberFormatException ex)
				{
			  		ex.printStackTrace();
			  		
			  		
			  		holder.imageViewOmes.setVisibility(View.INVISIBLE);		  		
			  		
				}
				// Inclusive upper bounds: 0.6 is green, 0.85 yellow, 1.0 orange, 1.31 red, above
				// that dark red; English picks the _en drawables.
				if(omes <= 0.6)
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_green_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_green);
						break;
					}
				}
				else if(omes <= 0.85)
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_yellow_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_yellow);
						break;
					}
				}
				else if(omes <= 1.0)
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_orang_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_orang);
						break;
					}
				}
				else if(omes <= 1.31)
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_red_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_red);
						break;
					}
				}
				else
				{
					switch (TrainApp.getLanguage())
					{
						case ENGLISH:	
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_dark_red_en);
						break;
						default:
							holder.imageViewOmes.setImageResource(R.drawable.madad_icon_dark_red);
						break;
					}
				}
				// Set on every bind so the captured position matches the entry now shown in this
				// recycled row.
				holder.reminderIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (addReminderListener != null) {
							addReminderListener.onAddReminderClick(position);
						}
						
					}
				});
				
				
				String exitCD=activity.getResources().getString(R.string.exit) ;
				String arrivalCD=activity.getResources().getString(R.string.arrival) ;
				String switchesCD=activity.getResources().getString(R.string.switches) ;
				
				// Only times and transfers are spoken; colons become commas, so "10:25" reads as
				// "10,25".
				convertView.setContentDescription(exitCD + ",   "+ departureTime.replace(":", ",")  + ",   " +  arrivalCD + ",    " + arrivalTime.replace(":", ",")  + ",   " +  switchesCD + ",    " + Integer.toString(trainSchedule.getTrains().size()-1));

		 }
		return convertView;
	}	
	/**
	 * Subview references for one train row, stored as the row's tag when it is inflated.
	 */
	public static class ViewHolder {
		TextView departureTime;
		TextView arrivalTime;
		TextView numberOfSwitches;
		TextView textView_Latee;
		LinearLayout llOfLate;
		ImageView reminderIcon;
		LinearLayout myItem;
		ImageView imageViewOmes;
		
	}	
	 /**
     * Fake item is used to hide on select. (HEADER, EMPTY_TEXT).
     * @param position the position of the selected item.
     * @return true if the item should not fire onSelect method.
     * @see android.widget.AdapterView.OnItemSelectedListener ,
     *  android.widget.AdapterView.OnItemClickListener
     */
    public boolean isFakeItem(int position) {
        // Out-of-range positions throw; a null entry returns false.
        TrainSchedule trainSchedule = categoriesList.get(position);
        return trainSchedule != null && (trainSchedule.isHeader
                || trainSchedule.isEmpty);
    }
    
    public void setAddReminderListener(AddReminderListener onAddReminder) {
   	 this.addReminderListener = onAddReminder;
    }
    public interface AddReminderListener {
   	 public void onAddReminderClick(int position);
    }

}
