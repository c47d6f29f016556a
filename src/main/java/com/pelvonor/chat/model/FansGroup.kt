/*
 * Data classes for a fan club view: the owner's profile fields, and a Club holding rank, member
 * count, sample member avatars, join price, renewal text, the club name with its edit rules, and a
 * list of named privileges with pictures.
 */
package com.pelvonor.chat.model

data class FansGroup(
    val avatar: String,
    val club: Club,
    val nickname: String,
    val sign: String,
    val status: String
){

    /**
     * Yes/no values such as is_join, and is_editable in Name, are Ints rather than Booleans.
     */
    data class Club(
        val club_help: ClubHelp,
        val club_rank: Int,
        val member_avatar: List<String>,
        val member_count: Int,
        val name: Name,
        val prerogative_list: List<Prerogative>,
        val join_price: String,
        val is_join: Int,
        val end_at: String,
        val renew_title: String,
        val renew_content: String
    ){
        data class Name(
            val status: Int,
            val value: String,
            val is_editable: Int,
            val not_editable_hint: String,
            val price_text: String
        )
        data class Prerogative(
            val name: String,
            val pic: String
        )
        data class ClubHelp(
            val title: String,
            val content: String
        )
    }
}
