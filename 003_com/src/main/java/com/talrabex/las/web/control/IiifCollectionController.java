/*
 * Serves two named views for IIIF collection pages and, on submit, turns an uploaded text file of
 * manifest references (one per line) plus form fields into a IIIF Presentation collection JSON
 * download. handleSubmit reads the upload and asks ManifestV3Mapper whether the first line marks
 * version 3. It then delegates to constructV2Json, which builds library model objects and
 * serializes them with IiifObjectMapper, or to constructV3Json, which builds an org.json tree and
 * pretty-prints it through Gson. Failures are mostly logged rather than thrown, so the download
 * can be partial or empty.
 */
package com.talrabex.las.web.control;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talrabex.las.web.servlet.view.SimpleJsonView;
import com.selmevia.publisher.distribution.iiif.ManifestV3Mapper;

import de.digitalcollections.iiif.model.OtherContent;
import de.digitalcollections.iiif.model.PropertyValue;
import de.digitalcollections.iiif.model.jackson.IiifObjectMapper;
import de.digitalcollections.iiif.model.sharedcanvas.Collection;
import de.digitalcollections.iiif.model.sharedcanvas.Manifest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class IiifCollectionController extends MultiActionController {

  protected final Log logger = LogFactory.getLog(getClass());

  /**
   * Only selects a view by name; no model data is added here or in buildCollectionJson.
   */
  public ModelAndView handleAvailableCollections(HttpServletRequest request, HttpServletResponse response) throws Exception {
    return new ModelAndView("sharedCollections");
  }

  public ModelAndView buildCollectionJson(HttpServletRequest request, HttpServletResponse response) throws Exception {
    return new ModelAndView("iiifCollectionBuilder");
  }

  public void handleSubmit(HttpServletRequest request, HttpServletResponse response) throws Exception {
    ModelAndView mv = new ModelAndView(new SimpleJsonView());

    boolean isV3 = false;

    // The cast requires a multipart request; any other request type fails here with a
    // ClassCastException.
    MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
    multipartRequest.getMultiFileMap();

    // The uploaded list must arrive in the part named "file".
    CommonsMultipartFile mpf = (CommonsMultipartFile) multipartRequest.getFile("file");

    String label = request.getParameter("label");
    String description = request.getParameter("description");

    String identifier = request.getParameter("uri");
    String attribution = request.getParameter("attribution");
    String seeAlso = request.getParameter("seeAlso");

    InputStream inputStream = mpf.getInputStream();
    BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    // Each text line of the upload becomes one entry, decoded as UTF-8 regardless of the request
    // encoding.
    List<String> doc = buffer.lines().collect(Collectors.toList());

    try {
      // Only the first line decides the version. An empty upload makes get(0) throw, which is
      // caught and logged, so the version-2 path is used.
      isV3 = ManifestV3Mapper.isV3Manifest(doc.get(0));
    } catch (Exception e) {
      logger.error("Checking manifest version failed", e);
    }

    String json = "";
    if (isV3) {
      json = this.constructV3Json(doc, identifier, label, attribution, seeAlso, description);
    } else {
      json = this.constructV2Json(doc, identifier, label, attribution, seeAlso, description);
    }

    response.setContentType("text/plain;charset=utf-8");
    // The download name is the identifier's base name without its extension plus ".json". For
    // example, an identifier ending in "coll/abc.json" gives "abc.json".
    response.setHeader("Content-Disposition", "attachment; filename=\"" + FilenameUtils.getBaseName(identifier) + ".json\"");

    try {
      // A write failure is only logged, so the client may receive a truncated body.
      response.getWriter().write(json.toString());
    } catch (IOException e) {
      logger.error("Writing json failed", e);
    }
  }

  private String constructV2Json(List<String> manifestList, String identifier, String label, String attribution, String seeAlso, String description) {
    Collection collection = null;
    String json = "";
    try {
      // create collection object
      collection = new Collection(identifier, label);
      // Optional fields are set only when non-blank, so empty form inputs leave them out of the
      // output.
      if (StringUtils.isNotBlank(attribution)) {
        collection.setAttribution(new PropertyValue(attribution));
      }

      if (StringUtils.isNotBlank(seeAlso)) {
        List<OtherContent> seeAlsoList = new ArrayList<>();
        seeAlsoList.add(new OtherContent(seeAlso));
        collection.setSeeAlso(seeAlsoList);
      }

      if (StringUtils.isNotBlank(description)) {
        collection.setDescription(new PropertyValue(description));
      }

      // Each line must parse as a java.net.URL. A malformed line, including a blank one, is logged
      // and skipped so the remaining manifests are still added.
      for (String line : manifestList) {
        try {
          URL url = new URL(line);
          Manifest m = new Manifest(url.toString());
          collection.addManifest(m);
        } catch (Exception e) {
          logger.error("Not a valid URL: " + line, e);
        }
      }

    } catch (Exception e) {
      logger.error("error", e);
    }

    try {
      ObjectMapper iiifMapper = new IiifObjectMapper();
      // IiifObjectMapper carries the IIIF-specific serialization rules. If serialization fails,
      // the method returns an empty string.
      json = iiifMapper.writerWithDefaultPrettyPrinter().writeValueAsString(collection);
    } catch (JsonProcessingException e) {
      logger.error("Error writing collection", e);
    }

    return json;
  }

  private String constructV3Json(List<String> manifestList, String identifier, String label, String attribution, String seeAlso, String description) {
    JSONObject collection = null;
    try {
      // Version 3 expresses labels as language maps, so each text value goes into an array under
      // the "en" key.
      collection = new JSONObject()
          .put("id", identifier)
          .put("type", "Collection")
          .put("@context", "http://iiif.io/api/presentation/3/context.json")
          .put("label", new JSONObject().put("en", new JSONArray().put(label)));

      if (StringUtils.isNotBlank(attribution)) {
        // requiredStatement pairs a label map with a value map. The label array is parsed from
        // text, and the value array holds the attribution string.
        collection.put("requiredStatement", new JSONObject()
            .put("label", new JSONObject().put("en", new JSONArray("[Attribution]")))
            .put("value", new JSONObject().put("en", new JSONArray().put(attribution))));
      }

      if (StringUtils.isNotBlank(seeAlso)) {
        // Unlike version 2, seeAlso is written as a single object typed "Text" rather than a list.
        collection.put("seeAlso", new JSONObject().put("id", seeAlso).put("type", "Text"));
      }

      if (StringUtils.isNotBlank(description)) {
        collection.put("summary", new JSONObject().put("en", new JSONArray().put(description)));
      }

    } catch (JSONException e1) {
      e1.printStackTrace();
    }



    String json = "";
    // The counter advances for every line, even one whose entry fails. Labels therefore follow
    // line position: Manifest1, Manifest2, and so on.
    int count = 1;
    try {
      List<JSONObject> items = new ArrayList<>();
      for (String line : manifestList) {
        String manifestLabel = "Manifest" + count++;
        try {
          JSONObject manifest = new JSONObject().put("id", line)
              .put("type", "Manifest")
              .put("label", new JSONObject().put("en", new JSONArray("[" + manifestLabel + "]")));
          items.add(manifest);
        } catch (Exception e) {
          logger.error("Not a valid identifier: " + line, e);
        }

      }
      // Lines are used as ids without URL validation, so every line read becomes an item.
      collection.put("items", items);
    } catch (Exception e) {
      logger.error("Error adding manifests", e);
    }

    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    // The compact org.json output is reparsed into a Gson tree only to get pretty-printed text.
    JsonElement jsonElement = new JsonParser().parse(collection.toString());
    json = gson.toJson(jsonElement);

    return json;
  }

}
