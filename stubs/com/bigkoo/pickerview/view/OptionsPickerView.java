// Stand-in for the options-picker library (not served by any registry here): written from this app's calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-level picker in a dialog: a column of first-level items and a column of the chosen item's
 * second-level items; confirming tells the listener both positions. Items show their toString().
 */
public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int dividerColor;
    private final int textColor;
    private final int textSize;
    private List<?> options1Items = new ArrayList<>();
    private List<? extends List<?>> options2Items = new ArrayList<>();
    private int option1;
    private int option2;
    private ListView list1;
    private ListView list2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int dividerColor,
                             int textColor, int textSize) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.dividerColor = dividerColor;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
    }

    public void setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
        if (list1 != null) {
            select();
        }
    }

    public void show() {
        list1 = column((parent, view, position, id) -> {
            option1 = position;
            option2 = 0;
            select();
        });
        list2 = column((parent, view, position, id) -> option2 = position);
        LinearLayout columns = new LinearLayout(context);
        columns.addView(list1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        columns.addView(list2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        list1.setAdapter(adapter(options1Items));
        select();
        // This stub shows the two columns as lists in an AlertDialog with fixed button labels,
        // where the library draws its own wheel picker. Confirming here passes 0 for the third
        // level and a null view, where the library passes the view that was clicked.
        new AlertDialog.Builder(context).setTitle(title).setView(columns)
                .setPositiveButton("确定", (dialog, which) -> listener.onOptionsSelect(option1, option2, 0, null))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Checks the chosen first-level item and fills the second column with its items.
     */
    private void select() {
        list1.setItemChecked(option1, true);
        list2.setAdapter(adapter(options2Items.isEmpty() ? new ArrayList<>() : options2Items.get(option1)));
        list2.setItemChecked(option2, true);
    }

    private ListView column(ListView.OnItemClickListener onClick) {
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setDivider(new ColorDrawable(dividerColor));
        list.setDividerHeight(1);
        list.setOnItemClickListener(onClick);
        return list;
    }

    private ArrayAdapter<Object> adapter(List<?> items) {
        return new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<>(items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(textColor);
                view.setTextSize(textSize);
                return view;
            }
        };
    }
}
