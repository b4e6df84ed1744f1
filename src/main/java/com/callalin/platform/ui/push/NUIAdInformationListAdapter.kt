package com.callalin.platform.ui.push

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.R

/** The rows of the ad settings screen, each a title, an optional description and a switch. */
class NUIAdInformationListAdapter(
    var itemList: MutableList<NUIAdInformationItem>,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<NUIAdInformationListAdapter.ViewHolder>() {

    interface ItemClickListener {
        fun onClickItem(v: CompoundButton?, adInformationItem: NUIAdInformationItem)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.adInformationTitle)!!
        val description: TextView = view.findViewById(R.id.adInformationDescription)!!
        val switch: CompoundButton = view.findViewById(R.id.adInformationSwitch)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.nui_ad_information_item, parent, false))

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.title.text = item.title
        holder.description.text = item.description
        holder.description.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
        holder.switch.setOnClickListener(null)
        holder.switch.isChecked = item.isChecked
        holder.switch.isEnabled = item.isEnabled
        holder.switch.setOnClickListener { itemClickListener.onClickItem(it as CompoundButton, item) }
    }
}
