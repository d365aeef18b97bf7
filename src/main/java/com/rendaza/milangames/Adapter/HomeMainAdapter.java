/*
 * Shows a list of games as RecyclerView rows, each with a title, open and close times, a result
 * line and a market status, and turns taps on a row into navigation. The caller passes the list, a
 * status flag rvstatus and a dialog. The list is kept by reference, so getItemCount and every bind
 * read its current contents. onCreateViewHolder reads the app locale, and onBindViewHolder uses it
 * to choose English or Hindi text; RecyclerView creates a holder before it binds one, so locale is
 * set before the first bind. When rvstatus is "0" the status views are hidden and all three click
 * handlers do nothing.
 */
package com.rendaza.milangames.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rendaza.milangames.Dashboard;
import com.rendaza.milangames.Model.HomeModel;
import com.rendaza.milangames.R;
import com.rendaza.milangames.Utility.LocaleManager;
import com.rendaza.milangames.WebViewActivity;

import java.util.ArrayList;
import java.util.Locale;

public class HomeMainAdapter extends RecyclerView.Adapter<HomeMainAdapter.MyViewHolder> {
    private final Context context;
    private final ArrayList<HomeModel> categorylist;
    ProgressDialog pDialog;
    /**
     * "0" puts the adapter in a view-only mode with no status text, no play button and taps
     * ignored; any other value turns these on.
     */
    String rvstatus;
    Locale locale;

    public HomeMainAdapter(Context activity, ArrayList<HomeModel> categorylist, String rvstatus, ProgressDialog pDialog) {
        this.categorylist = categorylist;
        this.rvstatus = rvstatus;
        context = activity;
        this.pDialog = pDialog;
    }

    @NonNull
    @Override
    public HomeMainAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homelist, parent, false);
        locale = LocaleManager.getLocale(context.getResources());
        return new HomeMainAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeMainAdapter.MyViewHolder holder, final int position) {

        // Only the language code is compared, so any English variant takes this branch; every
        // other language shows the Hindi name and labelled times below.
        if (locale.getLanguage().equals("en")) {

            holder.opentime.setText(categorylist.get(position).getOpen_time());
            holder.closetime.setText(categorylist.get(position).getClose_time());
            // In English mode the status text and play image follow msg_status: "1" shows MARKET
            // RUNNING with a play icon, and any other value shows MARKET CLOSE with a cross.
            if (rvstatus.equals("0")) {
                holder.txtmktstts.setVisibility(View.INVISIBLE);
                holder.btnplimg.setVisibility(View.INVISIBLE);
            } else {
                holder.btnplimg.setVisibility(View.VISIBLE);
                if (categorylist.get(position).getMsg_status().equals("1")) {
                    holder.txtmktstts.setVisibility(View.VISIBLE);
                    holder.txtmktstts.setText("MARKET RUNNING");
                    holder.btnplimg.setImageResource(R.drawable.play);

                } else {
                    holder.txtmktstts.setText("MARKET CLOSE");
                    holder.btnplimg.setImageResource(R.drawable.cross);

                }

            }
            holder.txttitle.setText(categorylist.get(position).getGame_name());
        } else {
            // Non-English rows put the localized open and close labels in front of the raw times,
            // joined by a space.
            holder.opentime.setText(holder.opentime.getResources().getText(R.string.orpntime) + " " + categorylist.get(position).getOpen_time());
            holder.closetime.setText(holder.opentime.getResources().getText(R.string.colosetime) + " " + categorylist.get(position).getClose_time());
            if (rvstatus.equals("0")) {
                holder.txtmktstts.setVisibility(View.INVISIBLE);
            } else {
                holder.txtmktstts.setVisibility(View.VISIBLE);
            }
            holder.txttitle.setText(categorylist.get(position).getGame_name_hindi());
        }


        // Runs in both languages: msg_status "1" enables the play image and colours the status
        // green, and any other value disables it and colours the status red, so taps on a disabled
        // image don't reach its click listener.
        if (categorylist.get(position).getMsg_status().equals("1")) {
            holder.btnplimg.setEnabled(true);
            holder.txtmktstts.setTextColor(holder.btnplimg.getResources().getColor(R.color.greenhome));
        } else {
            holder.btnplimg.setEnabled(false);
            holder.txtmktstts.setTextColor(holder.btnplimg.getResources().getColor(R.color.homered));
        }
        // Builds the result line from two strings, with asterisks standing in for the missing
        // parts. Both empty gives "***-**-***", and both set gives them joined directly. An open
        // result "X" alone gives "X*-***", and a close result "Y" alone gives "***-*Y".
        if (categorylist.get(position).getOpen_result().equals("") && categorylist.get(position).getClose_result().equals("")) {
            holder.tvstar.setText("***-**-***");
        } else if (!categorylist.get(position).getOpen_result().equals("") && !categorylist.get(position).getClose_result().equals("")) {
            holder.tvstar.setText(categorylist.get(position).getOpen_result() + categorylist.get(position).getClose_result());
        } else if (!categorylist.get(position).getOpen_result().equals("")) {
            holder.tvstar.setText(categorylist.get(position).getOpen_result() + "*-***");
        } else {
            holder.tvstar.setText("***-*" + categorylist.get(position).getClose_result());
        }

        // Whole-row tap: with msg_status "1" it opens Dashboard, and otherwise it vibrates for 500
        // ms and plays the shake animation on the row.
        holder.linerback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rvstatus.equals("0")) {

                } else {
                    if (categorylist.get(position).getMsg_status().equals("1")) {
                        // Dashboard gets the game under the "id" and "title" extras; the title is
                        // always the English game name, even when the row shows the Hindi one.
                        Intent intent = new Intent(context, Dashboard.class);
                        intent.putExtra("id", categorylist.get(position).getGame_id());
                        intent.putExtra("title", categorylist.get(position).getGame_name());
                        context.startActivity(intent);

                    } else {
                        Vibrator v1 =
                                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 500 milliseconds
                        v1.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                        holder.linerback.startAnimation(animation);
                    }

                }
            }
        });
        // Gives the play image the same behaviour as the row tap, because the image takes its own
        // clicks.
        holder.btnplimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rvstatus.equals("0")) {

                } else {
                    if (categorylist.get(position).getMsg_status().equals("1")) {
                        Intent intent = new Intent(context, Dashboard.class);
                        intent.putExtra("id", categorylist.get(position).getGame_id());
                        intent.putExtra("title", categorylist.get(position).getGame_name());
                        context.startActivity(intent);

                    } else {
                        Vibrator v1 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        v1.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                        holder.linerback.startAnimation(animation);
                    }
                }
            }
        });
        // The chart image does not check msg_status; outside view-only mode it always opens
        // WebViewActivity with the game's chart URL under the "id" extra.
        holder.imgchart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rvstatus.equals("0")) {

                } else {
                    System.out.println("++++chart " + categorylist.get(position).getWeb_chart_url());
                    Intent myIntent = new Intent(context, WebViewActivity.class);
                    myIntent.putExtra("id", categorylist.get(position).getWeb_chart_url());
                    context.startActivity(myIntent);
                }
            }
        });
    }

    /**
     * Returns the live size of the shared list; when the caller changes that list it has to notify
     * the adapter so that the rows match.
     */
    @Override
    public int getItemCount() {
        return categorylist.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets text, images
     * and listeners on the stored references.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView opentime, closetime,
                txttitle, txtmktstts, tvstar,
                tvstar1, tvstar4, tvstar7, tvstar8,
                tvstar2, tvstar3, tvstar5,
                tvstar6, tvstar9;

        LinearLayout linerback;
        ImageView btnplimg, imgchart;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            opentime = itemView.findViewById(R.id.opentime);
            closetime = itemView.findViewById(R.id.closetime);
            btnplimg = itemView.findViewById(R.id.btnplimg);
            txttitle = itemView.findViewById(R.id.txttitle);
            txtmktstts = itemView.findViewById(R.id.txtmktstts);
            linerback = itemView.findViewById(R.id.linerback);
            imgchart = itemView.findViewById(R.id.imgchart);
            tvstar3 = itemView.findViewById(R.id.tvstar3);
            tvstar4 = itemView.findViewById(R.id.tvstar4);
            tvstar6 = itemView.findViewById(R.id.tvstar6);
            tvstar7 = itemView.findViewById(R.id.tvstar7);
            tvstar8 = itemView.findViewById(R.id.tvstar8);
            tvstar = itemView.findViewById(R.id.tvstar);
            tvstar1 = itemView.findViewById(R.id.tvstar1);
            tvstar2 = itemView.findViewById(R.id.tvstar2);
            tvstar9 = itemView.findViewById(R.id.tvstar9);
            tvstar5 = itemView.findViewById(R.id.tvstar5);

        }
    }
}
