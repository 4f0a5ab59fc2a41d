/*
 * Shows a row of preview cards for a list of BeautyBean, each card sized to seven eighths of the
 * screen width. AppConfig.isAutoSave decides where the images come from: when it is set, they are
 * bitmaps already held in each bean; otherwise Glide loads them from the bean's URLs. isBeauty
 * picks the beautified or the plain version of each picture. The SpecInfo photo_params.is_print
 * flag shows or hides a second, print-layout preview. A tap on a card reports its position to the
 * OnClickImage given to setOnClickImage.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bigman.wmzx.customcardview.library.CardView
import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.bean.apiV2.BeautyBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.util.ScreenUtils
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.photograph.R

/**
 * The recyclerView must already have a ScrollZoomLayoutManager when this adapter is built, because
 * the layoutManager field casts it during construction and throws otherwise.
 */
class BeautyPreviewAdapter(context: Context,list: List<BeautyBean>,specInfo: SpecInfo, recyclerView: RecyclerView) : RecyclerView.Adapter<BeautyPreviewAdapter.MyViewHolder> (){

    private var list: List<BeautyBean> = ArrayList()
    /**
     * Public switch read on every bind; items bound after it changes show the other version of
     * each picture.
     */
    var isBeauty: Boolean = true

    private var specInfo: SpecInfo? = null
    private var context: Context? = null
    private var bitmapBorder: Bitmap? = null    //autoSave 为 true 时用到。
    private var urlImage: String? = null        //图片链接 autoSave 为 false 时用到。

    init {
        this.list = list
        this.specInfo = specInfo
        this.context = context
    }

    override fun getItemCount(): Int {
        return list.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_beauty, parent, false)
        return MyViewHolder(view)

    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Width is the screen width times 7 / 8 in integer maths: on a 1080-pixel screen, 7560 / 8
        // gives 945.
        holder.beautyCard.layoutParams =
            LinearLayout.LayoutParams(
                ScreenUtils.getScreenWidth(context!!) * 7 / 8,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        val bean = list[position]
        // In autosave mode the chosen bitmap must be filled in, because the !! throws when it is
        // null.
        if (AppConfig.isAutoSave) {
            if (isBeauty) {
                bitmapBorder = bean.beautyPicBorder!!
            } else {
                bitmapBorder = bean.unBeautyPicBorder!!
            }
            holder.previewImage.setImageBitmap(bitmapBorder)
        }else if (!AppConfig.isAutoSave) {
            if (isBeauty) {
               urlImage = bean.beautyUrl
            } else {
               urlImage = bean.unBeautyUrl
            }

            Glide.with(context!!).load(urlImage)
                    .into(holder.previewImage)
        }


        // The else branch hides the print view again, so a recycled holder never keeps a print
        // preview from an earlier item.
        if (specInfo!!.photo_params!!.is_print){
            holder.printPreviewImage.visibility = View.VISIBLE
            if (AppConfig.isAutoSave){
                holder.printPreviewImage.setImageBitmap(bean.printPic)
            }else{
                Glide.with(context!!).load(bean.printUrl)
                        .into(holder.printPreviewImage)
            }

        }else{
            holder.printPreviewImage.visibility = View.GONE
        }

        // position is captured at bind time, so the listener receives the index the item had when
        // it was last bound.
        holder.itemView.setOnClickListener {
            if (onClickImage != null) {
                onClickImage!!.onImageClick(position)
            }
        }




    }



    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val previewImage: ImageView = itemView.findViewById<View>(R.id.iv_preview) as ImageView
        val printPreviewImage: ImageView = itemView.findViewById<View>(R.id.iv_preview_print) as ImageView
        val beautyCard: CardView = itemView.findViewById<View>(R.id.cv_beauty) as CardView


    }

    interface OnClickImage{
        fun onImageClick(position: Int)
    }

    /**
     * Stays null until setOnClickImage is called, and taps are ignored until then.
     */
    private var onClickImage:OnClickImage? = null

    fun setOnClickImage(onClickImage: OnClickImage) {
        this.onClickImage = onClickImage
    }

    private val layoutManager: ScrollZoomLayoutManager = recyclerView.layoutManager as ScrollZoomLayoutManager

}
