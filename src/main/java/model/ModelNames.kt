package model

/** Names the callers use for the models, joined to the classes that hold them. */
typealias ForumSection = KmmForumSection
typealias ParseDate = KmmParseDate
typealias ParseError = _ParseError
typealias TotalEarnings = _TotalEarnings
typealias RoomInfo = io.lorralor.sharedmodule.model._RoomInfo
typealias AutocompleteOptions = io.lorralor.sharedmodule.model._AutocompleteOptions
typealias CompensationDetail = _CompensationDetail
typealias CompletedTask = _CompletedTask
typealias TestAppSettingOs = _TestAppSettingOS
typealias TestSettingDetail = _TestSettiongDetail
typealias JanusRoom = KmmJanusRoom
typealias KmmMobileUx = KmmMobileUX
typealias CampaignItem = KmmCampaignItem
typealias Task = CampaignTaskDetail
typealias AttachedMedia = KmmMedia
typealias ForumAttachment = KmmMedia
typealias AttachmentData = KmmMedia
