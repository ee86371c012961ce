/*
 * Enumerates fourteen named analysis event constants; the enum has no fields or methods, so each
 * constant is known only by its name.
 */
package com.galvabex.android.sdk.internal;

public enum AnalysisType {

    GALVABEX_AccountCreation,
    GALVABEX_CreateCharacter,
    GALVABEX_PlaceOrder,
    GALVABEX_Purchase,
    GALVABEX_TutorialStart,
    GALVABEX_TutorialComplete,
    GALVABEX_CDNStart,
    GALVABEX_CDNComplete,
    GALVABEX_LoadingCompleted,
    GALVABEX_SucceedinRegister,
    GALVABEX_SourceUpdateCompleted,
    GALVABEX_AssetsDownload,
    GALVABEX_Level5,
    GALVABEX_Tutorial_steps;

}
