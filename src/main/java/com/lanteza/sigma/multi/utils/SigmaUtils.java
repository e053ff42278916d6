/*
 * Provides JSON helpers: compact serialization of any object, and lookups that follow a key path
 * through a Jackson tree and fall back to a default.
 */
package com.lanteza.sigma.multi.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringWriter;

public class SigmaUtils {
	
	public static String jsonObject2String(Object obj)
	{
		if(obj == null)
			return null;
		
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, false);
		StringWriter stringWriter = new StringWriter();
		try
		{
			objectMapper.writeValue(stringWriter, obj);
		}
		catch(IOException cause)
		{
			// Wraps the checked IOException in an unchecked IllegalArgumentException, so callers
			// need no throws clause.
			throw new IllegalArgumentException("Unexpected Exception while serializing JSON", cause);
		}
		return stringWriter.toString();
	}
	
	public static String readJsonTextByPath(JsonNode rootNode, String[] keys, String def) {
		JsonNode node = rootNode;
		// Stops as soon as a key is missing or the node is not an object, since get then returns
		// null, and an empty key array yields the root itself. A JSON null at the end of the path
		// becomes the text "null", not def.
		for(int i = 0; node != null && i < keys.length; i++) {
			node = node.get(keys[i]);
		}

		return node != null ? node.asText() : def;
	}

	public static int readJsonIntegerByPath(JsonNode rootNode, String[] keys, int def) {
		JsonNode node = rootNode;
		for(int i = 0; node !=null && i < keys.length; i++) {
			node = node.get(keys[i]);
		}

		// asInt yields 0 for values it cannot convert, such as "abc", so such a value looks the
		// same as the default of 0 that IngestResponse passes.
		return node != null ? node.asInt() : def;
	}
		

}
