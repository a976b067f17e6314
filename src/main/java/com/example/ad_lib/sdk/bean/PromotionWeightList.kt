package com.example.ad_lib.sdk.bean

/** The config's list of ["price or weight", "id"] pairs, as Gson reads it. */
class PromotionWeightList : ArrayList<ArrayList<String>>()
