/*
 * Gives each ARG1_SYNC_ constant a fixed int code read through getCode; the codes do not follow
 * declaration order and include negatives.
 */
package els.android.asent.Helper.Enum;

public enum MessageParam {
	/**
	 * Declared first but coded 2, so compare codes, not ordinal().
	 */
	ARG1_SYNC_EMPTY(2),
	ARG1_SYNC_START(0),
	ARG1_SYNC_RESET(1),
	
	ARG1_SYNC_PROGRESS_END(100),
	ARG1_SYNC_END(-1),
	ARG1_SYNC_ERROR(-2),
	ARG1_SYNC_ERROR_FORCE_RESET(-3),
	ARG1_SYNC_END_IMAGES(-4),
	ARG1_SYNC_NET_TRY(-100),
	ARG1_SYNC_NEW_VERSION(-200),
	ARG1_SYNC_AUTH(-300),
	ARG1_SYNC_PART_END(1100),
	ARG1_SYNC_WARNING_START(2000),
	ARG1_SYNC_WARNING_STOP(2001),
	ARG1_SYNC_MSG(3000);

	private int code;
        
	private MessageParam(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
