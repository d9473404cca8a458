/*
 * Publishes service objects over JMX. createModelMBeanInfo derives the operation list by
 * reflection, and the name builders produce the object name. createAndRegisterModelMBean then
 * binds the object to a RequiredModelMBean under that name, so JMX calls reach it. Every JMX
 * failure surfaces as a WLMException with code Wlmf-3016, and unregisterWLMMBean undoes a
 * registration by the same name.
 */
package oracle.cluster.wlm.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

import oracle.cluster.wlm.container.framework.WLMException;

/**
 * Publishes the service objects as model MBeans: every public method that the managed object's
 * class declares becomes an operation.
 */
public final class MBeanHelper
{
  private MBeanHelper()
  {
  }

  public static ModelMBeanInfo createModelMBeanInfo(String description, Object managedResource)
  {
    List<ModelMBeanOperationInfo> ops = new ArrayList<ModelMBeanOperationInfo>();
    // getDeclaredMethods lists only the methods the class itself declares, so inherited public
    // methods are not exposed; each overload becomes its own operation under the shared name.
    for (Method method : managedResource.getClass().getDeclaredMethods())
    {
      if (Modifier.isPublic(method.getModifiers()))
      {
        ops.add(new ModelMBeanOperationInfo(method.getName(), method));
      }
    }
    // The resource's class name becomes the MBean class name; no attributes, constructors or
    // notifications are described, so clients see operations only.
    return new ModelMBeanInfoSupport(managedResource.getClass().getName(), description,
                                     new ModelMBeanAttributeInfo[0],
                                     new ModelMBeanConstructorInfo[0],
                                     ops.toArray(new ModelMBeanOperationInfo[ops.size()]),
                                     new ModelMBeanNotificationInfo[0]);
  }

  public static ObjectName createWLMServiceMBeanName(String systemID, String version,
                                                     String defaultDomain) throws WLMException
  {
    return createName(defaultDomain, "WLMService", systemID, version);
  }

  public static ObjectName createWLMTestServiceMBeanName(String systemID, String version,
                                                         String defaultDomain) throws WLMException
  {
    return createName(defaultDomain, "WLMTestService", systemID, version);
  }

  public static void createAndRegisterModelMBean(MBeanServer server, ModelMBeanInfo info,
                                                 Object resource, ObjectName name)
    throws WLMException
  {
    try
    {
      RequiredModelMBean mbean = new RequiredModelMBean(info);
      // ObjectReference makes the model MBean invoke operations on resource directly by
      // reflection; an unsupported type name would raise InvalidTargetObjectTypeException.
      mbean.setManagedResource(resource, "ObjectReference");
      server.registerMBean(mbean, name);
    }
    catch (JMException | InvalidTargetObjectTypeException e)
    {
      throw new WLMException("Wlmf-3016", e);
    }
  }

  public static void unregisterWLMMBean(MBeanServer server, ObjectName name) throws WLMException
  {
    try
    {
      server.unregisterMBean(name);
    }
    catch (JMException e)
    {
      throw new WLMException("Wlmf-3016", e);
    }
  }

  private static ObjectName createName(String domain, String type, String systemID,
                                       String version) throws WLMException
  {
    try
    {
      // Quoting the system ID and version keeps commas, colons or equals signs in them from
      // breaking the key list; the domain goes in unquoted, and a malformed result throws
      // MalformedObjectNameException, a JMException.
      return new ObjectName(domain + ":type=" + type + ",system=" + ObjectName.quote(systemID)
                            + ",version=" + ObjectName.quote(version));
    }
    catch (JMException e)
    {
      throw new WLMException("Wlmf-3016", e);
    }
  }
}
