<!-- stand-in for the fair back office: service points of pavilion 6 -->
<gml:FeatureCollection xmlns:gml="http://www.opengis.net/gml">
  <gml:featureMember><servizio><codice>6_BAR06</codice><gml:Point><gml:pos>300 370</gml:pos></gml:Point></servizio></gml:featureMember>
  <gml:featureMember><servizio><codice>6_WCS06</codice><gml:Point><gml:pos>370 20</gml:pos></gml:Point></servizio></gml:featureMember>
  <gml:featureMember><servizio><codice>6_INF01</codice><gml:Point><gml:pos>20 370</gml:pos></gml:Point></servizio></gml:featureMember>
</gml:FeatureCollection>
