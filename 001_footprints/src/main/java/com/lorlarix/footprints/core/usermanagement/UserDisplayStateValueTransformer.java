/*
 * Turns saved UI component state JSON into UiComponentStateValue objects. transformJsonGroupArray
 * replaces a "group" array with its first entry when that entry has a property and a direction.
 * fromJsonString parses text with Jackson into a UiComponentStateValueDto, then fromDto copies
 * columns, group and sort into domain objects, using getGroupsOrSorts for the last two. Any
 * IOException during parsing becomes a SearchServiceException with INVALID_ARGUMENT that carries
 * the input text.
 */
package com.lorlarix.footprints.core.usermanagement;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.usermanagement.StateColumn;
import com.lorlarix.footprints.core.domain.business.usermanagement.StateColumnDto;
import com.lorlarix.footprints.core.domain.business.usermanagement.StateSortAndGroup;
import com.lorlarix.footprints.core.domain.business.usermanagement.StateSortAndGroupDto;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentStateValue;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentStateValueDto;
import com.lorlarix.footprints.core.search.SearchServiceErrorCode;
import com.lorlarix.footprints.core.search.SearchServiceException;

import java.io.IOException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class UserDisplayStateValueTransformer 
{
    public String transformJsonGroupArray(ObjectMapper mapper, String json) throws IOException 
    {
        JsonNode rootNode = mapper.readTree(json);
        JsonNode groupArray =  rootNode.path("group");
        
        
        // Only an object root with an array under "group" is rewritten; path gives a missing node
        // rather than null, so an absent key falls through and the input is returned unchanged.
        if (rootNode.isObject() && groupArray.isArray())
        {
            
            // get(0) yields null for an empty array, which keeps the input as it is.
            JsonNode groupObject = groupArray.get(0);
            if (groupObject!=null)
            {
                // For example {"group":[{"property":"name","direction":"ASC"}]} becomes
                // {"group":{"property":"name","direction":"ASC"}}; any later entries in the array
                // are dropped.
                if ((!groupObject.isNull()) && (groupObject.get("property")!=null) && (groupObject.get("direction")!=null))
                {
                    ObjectNode objectNode = (ObjectNode) rootNode;
                    objectNode.remove("group");
                    objectNode.set("group", groupObject);
                    return mapper.writeValueAsString(rootNode);
                }
            }
        }
        return json;
    }
        
    
    public UiComponentStateValue fromJsonString(String value)
    {
        ObjectMapper mapper = new ObjectMapper();
        TypeReference<UiComponentStateValueDto> content = new TypeReference<UiComponentStateValueDto>() {};

        try 
        {
            UiComponentStateValueDto dto = mapper.readValue(value, content);

            return fromDto(dto);
        } 
        catch (JsonParseException ex) 
        {
            // The three catches end alike; JsonParseException and JsonMappingException are
            // IOException subclasses, so they must come before the IOException catch.
            throw new SearchServiceException(SearchServiceErrorCode.INVALID_ARGUMENT, new Object[] { value });
        } catch (JsonMappingException ex) 
        {
            throw new SearchServiceException(SearchServiceErrorCode.INVALID_ARGUMENT, new Object[] { value });
        } catch (IOException ex) 
        {
            throw new SearchServiceException(SearchServiceErrorCode.INVALID_ARGUMENT, new Object[] { value });
        }

    }
    
    private UiComponentStateValue fromDto(UiComponentStateValueDto dto) 
    {

        UiComponentStateValue state = new UiComponentStateValue();
        
        List<StateColumn> columns = state.getColumns();
        
        // dto.getColumns() must be non-null, because the loop has no check for it.
        for (StateColumnDto columnDto : dto.getColumns()) 
        {
                    columns.add(new StateColumn(columnDto.getId(), columnDto.getHidden(), columnDto.getWidth()));
        }
        
        // Group and sort stay as the new state set them when the DTO lacks them; the group is
        // wrapped in a new list before conversion.
        if(dto.getGroup() != null)
        {
            state.setGroup(getGroupsOrSorts(Lists.newArrayList(dto.getGroup())));
        }
        if(dto.getSort() != null)
        {
            state.setSort(getGroupsOrSorts(dto.getSort()));
        }

        return state;
    }
    
    private List<StateSortAndGroup> getGroupsOrSorts( List<StateSortAndGroupDto> sortsOrGroups)
    {
        List<StateSortAndGroup> fields = Lists.newArrayList();
        for(StateSortAndGroupDto field : sortsOrGroups )
        {
          // Keeps the input order, so an empty input gives an empty list.
          fields.add(new StateSortAndGroup(field.getProperty(), field.getDirection()));
        }

        return fields;
    }
  }
