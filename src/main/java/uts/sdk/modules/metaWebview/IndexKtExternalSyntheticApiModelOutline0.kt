package uts.sdk.modules.metaWebview

/* synthetic */ class IndexKtExternalSyntheticApiModelOutline0
