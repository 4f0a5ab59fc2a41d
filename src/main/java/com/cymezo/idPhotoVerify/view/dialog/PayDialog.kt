/*
 * Shows a title-less dialog with two buttons, a coloured message and a two-column grid of discount
 * tiers. Button taps are passed to a listener that the host sets through
 * setOnPayDialogClickListener. onCreate builds the tier list before onViewCreated gives it to the
 * grid's adapter. If no listener is set, the taps do nothing.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.photograph.R

class PayDialog : DialogFragment(), View.OnClickListener {
    private var mListener: OnPayDialogClickListener? = null
    private lateinit var datas: MutableList<String>

    companion object {
        fun newInstance(): PayDialog {
            val args = Bundle()
            val fragment = PayDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The safe call skips a tap when no listener has been set. Any other view id falls through
     * without any action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_pay_again -> mListener?.takePhotoAgain()
            R.id.btn_pay_direct -> mListener?.directToPay()

        }
    }

    /**
     * datas is lateinit, so it has to be filled here, before onViewCreated reads it for the
     * adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Two-column table: header row, then print count / discount pairs
        datas = ArrayList()
        datas.add("冲印版数")
        datas.add("优惠折扣")
        datas.add("2 版")
        datas.add("7 折")
        datas.add("3 版")
        datas.add("6.5 折")
        datas.add(">=4 版")
        datas.add("6 折")

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The no-title feature has to be requested before the layout becomes the dialog's content.
        // dialog!! throws if this fragment is added as an ordinary embedded fragment, because it
        // then has no dialog.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.custom_pay_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val btnAgain = view.findViewById<View>(R.id.btn_pay_again) as Button
        val btnDirect = view.findViewById<View>(R.id.btn_pay_direct) as Button
        super.onViewCreated(view, savedInstanceState)
        btnAgain.setOnClickListener(this)
        btnDirect.setOnClickListener(this)

        val tvPayMsg = view.findViewById<View>(R.id.tv_pay_msg) as TextView
        // The font tags render the outer text in one colour and the bracketed middle phrase in
        // another, so that phrase stands out.
        tvPayMsg.text = Html.fromHtml(
            "<font color=\"#333333\">若您还需制作其他规格冲印照，可先去制作，该笔订单将自动保存至【冲印订单】，您可进入该页面使用" +
                    "</font><font color=\"#FE0D0D\">【合并支付】</font><font color=\"#333333\">可享受优惠</font>"
        )

        val recyclerView = view.findViewById<View>(R.id.rv_pay_detail) as RecyclerView
        // A span count of 2 lays the flat list out row by row: items 0 and 1 form the header, 2
        // and 3 the first tier, and so on. The list must therefore keep an even count, with each
        // pair next to each other.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        val adapter = TagAdapter(datas, context!!)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }


    inner class TagAdapter(
        mDatas: List<String>?,
        context: Context
    ) : RecyclerView.Adapter<TagViewHolder>() {
        /**
         * A null list is replaced by an empty one, so getItemCount returns 0 and no cells are
         * drawn.
         */
        private var mDatas = mDatas ?: ArrayList()
        private val mInflater: LayoutInflater

        init {
            mInflater = LayoutInflater.from(context)
        }

        override fun getItemCount(): Int {
            return mDatas.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            return TagViewHolder(mInflater.inflate(R.layout.item_pay_tag, parent, false))
        }

        override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
            holder.mTextView.text = mDatas[position]
        }
    }

    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTextView: TextView

        init {
            mTextView = itemView.findViewById<View>(R.id.tv_pay_tag) as TextView
        }
    }


    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    fun setOnPayDialogClickListener(listener: OnPayDialogClickListener) {
        mListener = listener
    }

    interface OnPayDialogClickListener {
        fun directToPay()
        fun takePhotoAgain()
    }
}
