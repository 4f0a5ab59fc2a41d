/*
 * Names the analytics events; key returns the constant's own name, so renaming a constant changes
 * the event that is sent, and SaveAlbum.key is "SaveAlbum".
 */
package com.cymezo.idPhotoVerify.model

/**
 * Analytics events (MobclickAgent.onEvent); each is sent under its own name as key.
 */
enum class CountClick {
    EleDoodle, EleDoodleBack, EleDoodleBackground, EleDoodleCancel, EleDoodleErase, EleDoodleNext,
    EleDoodlePaint, EleDoodleSize, EleListPay, EleListPrint, ElePreview, ElePreviewMulti,
    ElePreviewPrint, ElePreviewRetake, ElePreviewSingle, ElePreviewSlide, ElePreviewSwitch,
    GoTakePhoto, MyOrder, MyOrderEle, MyOrderPrint, PayCropPhoto, PayCropPhotoSuccess, PayElePhoto,
    PayElePhotoSuccess, PayLocalItem, PayLocalItemSuccess, PayLocalPaidOrderSuccess,
    PayReplacePhoto, PayReplacePhotoSuccess, ReplacePreview2Crop, ReplacePreviewSave,
    ReplacePreviewSwitch, SaveAlbum, SaveLossLess, SaveMailbox, SaveTakePhoto, SearchSpecInfoItem,
    ShareClick1, ShareClick2, ShareClick3, SpecInfo, UcropPreview, UcropPreviewSave;

    val key: String get() = name
}
