<!-- stand-in for the fair back office: service points of pavilion 8 -->
<gml:FeatureCollection xmlns:gml="http://www.opengis.net/gml">
  <gml:featureMember><servizio><codice>8_BAR08</codice><gml:Point><gml:pos>300 370</gml:pos></gml:Point></servizio></gml:featureMember>
  <gml:featureMember><servizio><codice>8_WCS08</codice><gml:Point><gml:pos>370 20</gml:pos></gml:Point></servizio></gml:featureMember>
</gml:FeatureCollection>
