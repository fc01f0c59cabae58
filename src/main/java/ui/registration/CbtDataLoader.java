package ui.registration;

import http.HttpResponseProcessor;

import java.util.Map;

public final class CbtDataLoader {
	public final String testCode;
	public Map extractedData = null;
	public String statusMessage = "";
	public boolean extracted = false;
	
	public CbtDataLoader(final String testCode, final Map p){
		this.testCode = testCode;
	}
	
	/**
	 * Sets extracted and the status message from the processor's result, then runs onCompletion on
	 * the calling thread. The callback therefore sees the new fields.
	 */
	public final void extract(String response, Runnable onCompletion){
		HttpResponseProcessor processor = new HttpResponseProcessor(null, testCode);
		processor.process(response);
		extractedData		= (Map) processor.result;
		statusMessage		= extractedData != null ? "CBT Data successfully extracted" : "CBT Data is invalid";
		extracted					= extractedData != null;
		if(onCompletion != null) onCompletion.run();
	}
}
