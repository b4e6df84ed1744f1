package io.lorralor.sharedmodule

// Resource ids of the user-test SDK under the names its code uses; each value is the R field it names.

object Layouts {
    const val questionGrid = R.layout.survey_question_grid
    const val detailCard = R.layout.forum_post_item
    const val editTextForm = R.layout.survey_constant_sum_row
    const val refreshableList = R.layout.forum_post_list
    const val scrollForm = R.layout.survey_question_constant_sum
    const val scrollableCard = R.layout.scrollable_card
    const val sectionedScroll = R.layout.survey_question_media
    const val tagItem = R.layout.forum_section_item
    const val videoLoading = R.layout.video_loading
    const val videoThumbnail = R.layout.video_thumbnail
}

object SurveyLayouts {
    const val gridScreen = R.layout.survey_grid_screen
    const val pager = R.layout.survey_pager
    const val videoQuestion = R.layout.survey_question_video
    const val voiceQuestion = R.layout.survey_question_voice
    const val textScroll = R.layout.text_scroll
}

object ViewIds {
    const val actionButton = R.id.actionButton
    const val avatarImage = R.id.avatarImage
    const val badgeImage = R.id.badgeImage
    const val bottomLayout = R.id.bottomLayout
    const val captionText = R.id.captionText
    const val cardImage = R.id.cardImage
    const val cardLabel = R.id.cardLabel
    const val detailImage = R.id.detailImage
    const val editText = R.id.evNumber
    const val fieldsLayout = R.id.fieldsLayout
    const val footerText = R.id.footerText
    const val formFooter = R.id.formFooter
    const val formLabel = R.id.formLabel
    const val headerLayout = R.id.headerLayout
    const val infoText = R.id.infoText
    const val messageText = R.id.messageText
    const val navigationBar = R.id.navigationBar
    const val recyclerView = R.id.recyclerView
    const val refreshLayout = R.id.refreshLayout
    const val roundButton = R.id.roundButton
    const val roundCornerLayout = R.id.survey_question_root
    const val roundedImage = R.id.roundedImage
    const val scrollView = R.id.survey_view
    const val sectionBottom = R.id.sectionBottom
    const val sectionRelativeLayout = R.id.sectionRelativeLayout
    const val sectionTop = R.id.sectionTop
    const val subtitleText = R.id.subtitleText
    const val tagSubtitle = R.id.tagSubtitle
    const val tagText = R.id.tagText
    const val tagTitle = R.id.tagTitle
    const val thumbnailIcon = R.id.thumbnailIcon
    const val titleText = R.id.titleText
    const val topLayout = R.id.topLayout
    const val videoImage = R.id.videoImage
    const val videoOverlay = R.id.videoOverlay
    const val videoProgress = R.id.videoProgress
    const val videoThumbnail = R.id.videoThumbnail
    const val videoView = R.id.videoView
}

object SurveyViewIds {
    const val gridDoneButton = R.id.grid_done_button
    const val gridHeaderLayout = R.id.grid_header_layout
    const val gridRowsLayout = R.id.grid_rows_layout
    const val gridScroll = R.id.grid_scroll
    const val videoQuestionPlay = R.id.video_question_play
    const val questionPrimaryButton = R.id.question_primary_button
    const val videoQuestionDelete = R.id.video_question_delete
    const val videoQuestionImage = R.id.video_question_image
    const val videoQuestionContent = R.id.video_question_content
    const val videoQuestionFooter = R.id.video_question_footer
    const val voiceQuestionClose = R.id.voice_question_close
    const val voiceQuestionPrev = R.id.voice_question_prev
    const val voiceQuestionSubmit = R.id.voice_question_submit
    const val voiceQuestionProgress = R.id.voice_question_progress
    const val voiceQuestionTitle = R.id.voice_question_title
    const val voiceQuestionBody = R.id.voice_question_body
    const val surveyPageContainer = R.id.survey_page_container
    const val surveyConfirmButton = R.id.survey_confirm_button
    const val surveySkipButton = R.id.survey_skip_button
    const val surveyNavigationBar = R.id.survey_navigation_bar
    const val surveyBackCard = R.id.survey_back_card
    const val surveyRecycler = R.id.survey_recycler
    const val surveyNavBarLayout = R.id.survey_nav_bar_layout
    const val surveyPager = R.id.survey_pager
    const val textScrollContent = R.id.text_scroll_content
    const val textScrollMessage = R.id.text_scroll_message
}

/** Views inside the confirm button and the navigation bar. */
object SharedId {
    const val BUTTON = R.id.mtk_confirm_button
    const val PROGRESS_BAR = R.id.mtk_confirm_progress
    const val TOOLBAR = R.id.mtk_nav_toolbar
    const val IMAGE_VIEW = R.id.mtk_nav_image
    const val RIGHT_BUTTON = R.id.mtk_nav_right_button
    const val LOADING_INDICATOR = R.id.mtk_nav_loading
}

object SharedLayout {
    const val CONFIRM_BUTTON = R.layout.mtk_confirm_button
    const val NAVIGATION_BAR = R.layout.mtk_navigation_bar
}

object SharedColor {
    const val PRIMARY = R.color.mtk_primary
    const val SECONDARY = R.color.mtk_secondary
    const val DISABLED = R.color.mtk_disabled
    const val BACKGROUND = R.color.mtk_background
    const val BORDER = R.color.mtk_border
    const val RIPPLE = R.color.mtk_ripple
}

object SharedColors {
    const val evenRow = R.color.grid_row_even
    const val oddRow = R.color.grid_row_odd
    const val text = R.color.grid_text
    const val tint = R.color.grid_tint
    const val roundCornerBackground = R.color.survey_card_background
    const val activeBackground = R.color.forum_avatar_active_background
    const val activeTint = R.color.forum_like_active
    const val inactiveTint = R.color.forum_like_inactive
}

object Colors {
    const val selected = R.color.camera_bar_selected
    const val unselected = R.color.camera_bar_unselected
}

object SharedDimen {
    const val CORNER_RADIUS_DEFAULT = R.dimen.mtk_corner_radius_default
}

object SharedDrawable {
    const val NAV_ICON_HOME = R.drawable.mtk_nav_home
    const val NAV_ICON_CLOSE = R.drawable.mtk_nav_close
    const val NAV_ICON_BACK = R.drawable.mtk_nav_back
    const val SIZE_1 = R.drawable.mtk_progress_small
    const val SIZE_1_VIDEO = R.drawable.mtk_progress_small_video
    const val DEFAULT = R.drawable.mtk_progress_default
    const val ALT_SIZE_1 = R.drawable.mtk_progress_small
    const val ALT_SIZE_1_VIDEO = R.drawable.mtk_progress_small_video
    const val ALT_DEFAULT = R.drawable.mtk_progress_default
}

object SharedDrawables {
    const val closeIcon = R.drawable.mtk_nav_close
}

object SharedResources {
    const val itemBackground = R.drawable.survey_media_item_background
    const val deleteIcon = R.drawable.survey_media_delete
    const val smileyIcon1 = R.drawable.smiley_1
    const val smileyIcon2 = R.drawable.smiley_2
    const val smileyIcon3 = R.drawable.smiley_3
    const val smileyIcon4 = R.drawable.smiley_4
    const val smileyIcon5 = R.drawable.smiley_5
    const val smileyBackground = R.drawable.smiley_background
}

object SharedStrings {
    const val voiceStateReady = R.string.voice_state_ready
    const val voiceStateReadyCount = R.string.voice_state_ready_count
    const val voiceStateRecording = R.string.voice_state_recording
    const val voiceStateRecorded = R.string.voice_state_recorded
    const val voiceStatePlaying = R.string.voice_state_playing
    const val privateLabel = R.string.forum_private_label
}

/** Strings of the confirm button and the expanding text field. */
object SharedString {
    const val DEFAULT_TEXT = R.string.mtk_confirm_default_text
    const val HINT = R.string.mtk_input_hint
}

object Animations {
    const val bottomDialog = R.style.BottomDialogAnimation
}

object SharedStyleable {
    @JvmField val ConfirmButton: IntArray = R.styleable.ConfirmButton
    const val ConfirmButton_text = R.styleable.ConfirmButton_text
    @JvmField val NavigationBarLayout: IntArray = R.styleable.NavigationBarLayout
    const val NavigationBarLayout_title = R.styleable.NavigationBarLayout_title
    const val NavigationBarLayout_type = R.styleable.NavigationBarLayout_type
    const val NavigationBarLayout_homeType = R.styleable.NavigationBarLayout_homeType
    @JvmField val ProgressBarRound: IntArray = R.styleable.ProgressBarRound
    const val ProgressBarRound_size = R.styleable.ProgressBarRound_size
    const val ProgressBarRound_videoPurpose = R.styleable.ProgressBarRound_videoPurpose
    @JvmField val RoundCornerLayout: IntArray = R.styleable.RoundCornerLayout
    const val RoundCornerLayout_hasRipple = R.styleable.RoundCornerLayout_hasRipple
    const val RoundCornerLayout_hasLoading = R.styleable.RoundCornerLayout_hasLoading
    const val RoundCornerLayout_onlyTopRound = R.styleable.RoundCornerLayout_onlyTopRound
    const val RoundCornerLayout_backgroundColor = R.styleable.RoundCornerLayout_backgroundColor
    const val RoundCornerLayout_borderWidth = R.styleable.RoundCornerLayout_borderWidth
    const val RoundCornerLayout_borderColor = R.styleable.RoundCornerLayout_borderColor
    const val RoundCornerLayout_cornerRadius = R.styleable.RoundCornerLayout_cornerRadius
}
