/*
 * Names the four load states an ad slot can be in.
 */
package ad.core

enum class AdSlotState { IDLE, LOADING, LOADED, FAILED }
