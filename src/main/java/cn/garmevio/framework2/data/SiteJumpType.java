package cn.garmevio.framework2.data;

/**
 * Kind of a queued site jump (BackAndOpenJump, ClearBackJump, ClosePopupJump).
 */
public enum SiteJumpType {
    backAndOpen,
    clearBack,
    closePopup,
}
