/*
 * Feeds a list of environment strings to a list widget, one inflated envvalue_row per entry.
 * getCount limits positions to envList's size. getView inflates a row only when no recycled view
 * is passed in, and keeps its TextView in a ViewHolder stored as the view's tag. A recycled row
 * therefore only needs its text changed for the new position.
 */
package com.albebex.wireless.activation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.albebex.wireless.activation.R

/**
 * envList is indexed on every getView call, so each position asked for must stay below its current
 * size.
 */
class EnvironmentAdapter(private val context: Context, private val envList: ArrayList<String>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var rowView = convertView

        if (rowView == null) {
            val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = mInflater.inflate(R.layout.envvalue_row, parent, false)
            val holder = ViewHolder(rowView)
            holder.txtEnvironment.text = envList[position];
            rowView?.tag = holder
        } else {
            // Recycled row: refresh its text for the current position
            (rowView.tag as? ViewHolder)?.txtEnvironment?.text = envList[position]
        }

        return rowView
    }

    private class ViewHolder(row: View?) {
        val txtEnvironment: TextView

        init {
            // The cast throws if the row is null or the view with this id is not a TextView.
            txtEnvironment = row?.findViewById<View>(R.id.txtEnvironment) as TextView
        }
    }

    /**
     * Returns the position index itself rather than the string stored at that position.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return envList.size
    }
}
