package ui.registration;

import http.HttpResponseProcessor;

import java.util.Map;

public final class CbtDataLoader {
	public final String endpoint;
	public Map extractedData = null;
	public String statusMessage = "";
	public boolean extracted = false;
	
	public CbtDataLoader(final String ep, final Map p){
		endpoint = ep;
	}
	
	/**
	 * Always sets extracted and the success message, then runs onCompletion on the calling thread.
	 * The callback therefore sees the new fields.
	 */
	public final void extract(String response, Runnable onCompletion){
		HttpResponseProcessor processor = new HttpResponseProcessor(null, endpoint);
		processor.process(response);
		extractedData		= (Map) processor.result;
		statusMessage		= "CBT Data successfully extracted";
		extracted					= true;
		if(onCompletion != null) onCompletion.run();
	}
}
