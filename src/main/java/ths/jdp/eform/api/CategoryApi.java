/*
 * Exposes HTTP endpoints that take categories as JSON in the categoryJson request parameter, turn
 * them into Category objects with JsonUtil and hand them to CategoryService. Batch insert, single
 * upsert, batch upsert and a read by ID are offered. The write endpoints answer with the literal
 * "success" after the service call returns, and any parse or service exception goes back to the
 * caller instead.
 */
package ths.jdp.eform.api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import ths.jdp.eform.model.settings.category.Category;
import ths.jdp.eform.service.settings.category.CategoryService;
import ths.jdp.util.JsonUtil;

@RestController
public class CategoryApi {

    @Autowired
    private CategoryService categoryService;


    /**
     * categoryJson is a simple type with no annotation, so Spring binds it from the request
     * parameter of the same name; the JSON must be an array of categories.
     */
    @RequestMapping(value = "/eform/api/category/batchinsertcategory", method = RequestMethod.POST, produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public String batchInsertCategory(String categoryJson) throws Exception {
        List<Category> categoryList = JsonUtil.json2list(categoryJson, Category.class);

        categoryService.batchInsert(categoryList);

        return "success";
    }


    @RequestMapping(value = "/eform/api/category/addorupdatecategory", method = RequestMethod.POST, produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public String addOrUpdateCategory(String categoryJson) throws Exception {

        Category category = JsonUtil.toObject(categoryJson, Category.class);

        // Whether the categoryId already exists decides the path: an unknown ID is inserted, a
        // known one is updated.
        Category select = categoryService.select(category.getCategoryId());
        if (select == null) {
            categoryService.insert(category);
        } else {
            // The parent ID is passed to update as a second argument, taken from the same incoming
            // object.
            categoryService.update(category, category.getParentId());
        }
        return "success";
    }

    @RequestMapping(value = "/eform/api/category/batchaddorupdatecategory", method = RequestMethod.POST, produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public String batchAddOrUpdateCategory(String categoryJson) throws Exception {
        // The whole list goes to the service in one call, and the service decides insert or update
        // for each category.
        List<Category> categoryList = JsonUtil.json2list(categoryJson, Category.class);

        categoryService.batchAddOrUpdateCategory(categoryList);

        return "success";
    }


    /**
     * Because the class is a RestController, the returned Category is written as the JSON body,
     * and a missing ID gives a null result.
     */
    @RequestMapping(value = "/eform/api/category/get", method = RequestMethod.GET, produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public Category getCategory(String categoryId) {
        Category category = categoryService.select(categoryId);
        return category;
    }
}
